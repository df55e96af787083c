/*
 * Response subtype carrying a string payload. Its field is package-private, so classes in this
 * package can read it directly.
 */
package com.garbevan.box.dto.response;

public class setPwdByCodeResponse extends Response {

    private static final long serialVersionUID = 6759373931235573323L;
    String response;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
