/*
 * Loads one DorreLorInterface implementation by class name through reflection and keeps it in a
 * static field shared by all callers. getInstance creates it on first use, or again after
 * releaseInstance has cleared the field. When loading fails, the error is logged and null is
 * returned, and the next getInstance call tries again.
 */
package com.dalrevex.sdk;

import com.dalrevex.sdk.unionInterface.DorreLorInterface;
import com.dalrevex.sdk.utils.LogUtil;

public class DorreLor {

    static DorreLorInterface dorreLorInterface;

    public static DorreLorInterface getInstance() {
        if (dorreLorInterface == null) {
            getChannelInstance();
        }
        return dorreLorInterface;
    }

    // 释放单点SDK资源调用
    public static void releaseInstance() {
        dorreLorInterface = null;
    }

    private static void getChannelInstance() {
        try {
            Class<?> clz = Class.forName("com.dorrelor.plugin.UnionFunction");
            // The class needs a public no-argument constructor. A class not implementing
            // DorreLorInterface throws ClassCastException, which is not caught.
            dorreLorInterface = (DorreLorInterface) clz.newInstance();
        } catch (ClassNotFoundException e) {
            // The three failures are handled alike, and the field stays null.
            LogUtil.logError("DorreLor - getChannelInstance e: " + e.toString());
        } catch (InstantiationException e) {
            LogUtil.logError("DorreLor - getChannelInstance e: " + e.toString());
        } catch (IllegalAccessException e) {
            LogUtil.logError("DorreLor - getChannelInstance e: " + e.toString());
        }
    }
}
