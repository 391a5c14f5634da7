package com.telbenex.keyboard.process;

import android.os.Bundle;

/**
 * A method to call in another process, with its argument and extras.
 */
public class RpcRequest {

    private final String method;
    private final String arg;
    private final Bundle extras;

    public RpcRequest(String method, String arg, Bundle extras) {
        this.method = method;
        this.arg = arg;
        this.extras = extras;
    }

    public String getMethod() {
        return method;
    }

    public String getArg() {
        return arg;
    }

    public Bundle getExtras() {
        return extras;
    }
}
