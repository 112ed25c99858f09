package com.o12s.musiccare.webservices.result;

import com.google.api.client.util.Key;

/**
 * The envelope of every web service reply: {"success": bool, "result": T, "error": {"code": int, "message": str}}.
 */
public class SimpleResult<T> {

    @Key
    private boolean success;

    @Key
    private T result;

    @Key
    private WSError error;

    public boolean isSuccess() {
        return success;
    }

    public T getResult() {
        return result;
    }

    public WSError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{success:" + isSuccess() + ", result:" + getResult() + ", error:" + getError() + "}";
    }
}
