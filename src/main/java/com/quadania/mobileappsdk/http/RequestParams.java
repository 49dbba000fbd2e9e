package com.quadania.mobileappsdk.http;

/**
 * The SDK's RequestParams: android-async-http's, as published on Maven Central.
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
