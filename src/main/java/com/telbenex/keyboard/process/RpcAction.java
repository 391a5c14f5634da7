package com.telbenex.keyboard.process;

/**
 * An action registered under a method name, run in the process that serves the call.
 */
public interface RpcAction<S, E, R> {

    R invoke(S method, S arg, E extras);
}
