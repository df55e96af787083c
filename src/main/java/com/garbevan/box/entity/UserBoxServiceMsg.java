/*
 * Pair of a user box string and a stop-service time string, given at construction. No no-argument
 * constructor exists.
 */
package com.garbevan.box.entity;

public class UserBoxServiceMsg {
    public String userBox;
    public String stopServiceTime;

    public UserBoxServiceMsg(String userBox, String stopServiceTime) {
        super();
        this.userBox = userBox;
        this.stopServiceTime = stopServiceTime;
    }

}
