package com.quadania.mobileappsdk.http;

/**
 * The SDK's AsyncHttpClient: android-async-http's, as published on Maven Central.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
