/*
 * Serializable record of one dose event: a datetime string, an Integer message and a name. The
 * fields are public and also have accessors, so both routes read and write the same state.
 */
package com.garbevan.box.entity;

import java.io.Serializable;

public class DosageRecord implements Serializable {
    private static final long serialVersionUID = 1L;
    public String datetime;
    public Integer doseMsg;
    public String name;

    public DosageRecord() {
    }

    /**
     * This constructor leaves name null. Because doseMsg is a boxed Integer, it can be null, and
     * unboxing it to an int would then throw.
     */
    public DosageRecord(String datetime, Integer doseMsg) {
        super();
        this.datetime = datetime;
        this.doseMsg = doseMsg;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public Integer getDoseMsg() {
        return doseMsg;
    }

    public void setDoseMsg(Integer doseMsg) {
        this.doseMsg = doseMsg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
