package com.quadania.mobileappsdk.http;

/**
 * The SDK's AsyncHttpResponseHandler: android-async-http's, as published on Maven Central.
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
