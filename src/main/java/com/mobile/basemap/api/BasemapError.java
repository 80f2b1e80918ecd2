/*
 * Defines an error type that carries a message and a numeric code, which defaults to 0 until
 * setCode is called.
 */
package com.mobile.basemap.api;

import java.io.IOException;

public class BasemapError extends Throwable {

    private String message;
    private int code;

    public BasemapError(String message) {
        this.message = message;
    }

    /**
     * Returns the message kept in this class's own field, which the constructor never passes to
     * Throwable.
     */
    @Override
    public String getMessage() {
        return this.message;
    }

    public static BasemapError newInstance(String message) {

        return new BasemapError(message);
    }

    /**
     * Keeps only the IOException's message, not the exception itself or its stack trace.
     */
    public static BasemapError newInstance(IOException exception) {

        return new BasemapError(exception.getMessage());
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
