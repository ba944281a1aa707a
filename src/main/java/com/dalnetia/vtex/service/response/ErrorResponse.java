/*
 * Carries an error body's status, error, message and code, filled either by Gson or by the
 * constructor; only error and message can be read back through the getters.
 */
package com.dalnetia.vtex.service.response;

/**
 * An error body, read through Gson as {"status": 400, "error": "...", "message": "...", "code": "..."}.
 */
public class ErrorResponse {
    /**
     * status and code have no getter, so nothing reads them through this class.
     */
    private int status;
    private String error;
    private String message;
    private String code;

    public ErrorResponse(int status, String error, String message, String code) {
        this.status = status;
        this.error = error;
        this.message = message;
        this.code = code;
    }

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
