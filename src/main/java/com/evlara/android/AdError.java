package com.evlara.android;

public class AdError {
    public static final AdError RESPONSE_NULL = new AdError(1001, "response is null");
    public static final AdError NETWORK_NOT_AVAILABLE = new AdError(1002, "network not available");

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
