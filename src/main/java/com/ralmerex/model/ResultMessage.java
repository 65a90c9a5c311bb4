package com.ralmerex.model;

/** A server answer whose type is "Success" or "Error", with a message and payload. */
public class ResultMessage {
    private String type;
    private String content;
    private Object data;

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public Object getData() {
        return data;
    }
}
