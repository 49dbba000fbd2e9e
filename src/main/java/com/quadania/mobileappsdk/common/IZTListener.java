package com.quadania.mobileappsdk.common;

import org.json.JSONObject;

/**
 * The game's receiver of SDK results: what names the event, errcode 0 is success.
 */
public interface IZTListener {
    void onFinished(int what, int errcode, JSONObject json_obj);
}
