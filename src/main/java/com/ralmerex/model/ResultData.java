package com.ralmerex.model;

/** A server answer: success flag, payload and message. */
public class ResultData {
    private boolean success;
    private Object data;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public Object getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
