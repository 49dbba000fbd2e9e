/*
 * Checks under Robolectric that tapping the only child of a ZTGiantFab built on a bare activity
 * adds a second child whose first tab starts a VIEW intent for the forum address, and that tapping
 * that child again takes the second child away.
 */
package com.valrovo.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ZTGiantFabTest {

    /**
     * Sends a down and an up at the same point and time, which the view reads as a tap, then idles
     * the main looper so any work the view posted runs before the test asserts.
     */
    private static void tap(View v) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tapShowsTabRowWhoseTabOpensTheForum() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZTGiantFab fab = new ZTGiantFab(activity);
        View bubble = fab.getChildAt(0);
        assertEquals(1, fab.getChildCount());

        tap(bubble);
        assertEquals(2, fab.getChildCount());
        ViewGroup tabs = (ViewGroup) fab.getChildAt(1);
        tabs.getChildAt(0).performClick();
        // Pops the intent Robolectric recorded for startActivity; if the tab started nothing this
        // is null and the next line throws NullPointerException.
        Intent forum = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, forum.getAction());
        assertEquals("http://forum.example/", forum.getDataString());

        tap(bubble);
        assertEquals(1, fab.getChildCount());
    }
}
