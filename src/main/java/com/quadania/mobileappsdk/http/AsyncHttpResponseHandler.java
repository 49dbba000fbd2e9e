package com.quadania.mobileappsdk.http;

import android.os.Message;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The SDK's AsyncHttpResponseHandler: android-async-http's, as published on Maven Central.
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

    // android-async-http holds a handler only by a WeakReference while its answer waits for the
    // main thread, and the SDK makes its handlers inline: keep each one until its finish message.
    private static final Set<AsyncHttpResponseHandler> PENDING = Collections.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());

    public AsyncHttpResponseHandler() {
        PENDING.add(this);
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == FINISH_MESSAGE) {
            PENDING.remove(this);
        }
    }
}
