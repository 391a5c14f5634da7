/*
 * Registers one RPC action for the method name "sum" with both the main-process visitor and the
 * theme-process visitor. It then checks that calls reach the action directly and, for the theme
 * process, through ContentResolver.call on its RPC authority. After unregistering, and for any
 * name never registered, each call must answer null.
 */
package com.telbenex.keyboard.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RunOnProcessVisitorTest {

    /**
     * Answers "method:result" as a string; for method "sum", arg "40" and extra add=2 it answers
     * "sum:42".
     */
    private static final RpcAction<String, Bundle, Bundle> SUM = (method, arg, extras) -> {
        Bundle result = new Bundle();
        result.putString("answer", method + ":" + (Integer.parseInt(arg) + extras.getInt("add")));
        return result;
    };

    /**
     * Every request carries argument "40" and extra add=2, and registration and lookup work by the
     * request's method name.
     */
    private static RpcRequest request(String method) {
        Bundle extras = new Bundle();
        extras.putInt("add", 2);
        return new RpcRequest(method, "40", extras);
    }

    @Test
    public void registeredActionsAnswerCallsInTheirProcess() throws Exception {
        RunOnMainProcessVisitor.register(request("sum"), SUM);
        RunOnThemeProcessVisitor.register(request("sum"), SUM);

        assertEquals("sum:42", RunOnMainProcessVisitor.sendRequest(request("sum")).getString("answer"));
        assertEquals("sum:42", RunOnThemeProcessVisitor.request(request("sum")).getString("answer"));
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // A raw provider call passes the method, the argument and the extras separately and
        // reaches the action registered with the theme-process visitor.
        assertEquals("sum:42", resolver.call(Uri.parse("content://com.telbenex.keyboard.theme.RPC_cn"),
                "sum", "40", request("sum").getExtras()).getString("answer"));

        RunOnMainProcessVisitor.unregister(request("sum"));
        RunOnThemeProcessVisitor.unregister(request("sum"));
        assertNull(RunOnMainProcessVisitor.sendRequest(request("sum")));
        assertNull(RunOnThemeProcessVisitor.request(request("sum")));
    }

    @Test
    public void unregisteredMethodAnswersNull() throws Exception {
        assertNull(RunOnMainProcessVisitor.sendRequest(request("unknown")));
        assertNull(RunOnThemeProcessVisitor.request(request("unknown")));
    }
}
