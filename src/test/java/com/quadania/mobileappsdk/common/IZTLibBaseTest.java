/*
 * Robolectric tests that start the game activity through GameHost and check the state IZTLibBase
 * and the login page share. They cover the settings filled into the login page HTML, when
 * reopening the login view clears the saved account, and how loginGameOK is taken only after
 * openPlatformLoginView and once per opening. They also check what the character report carries
 * after entering the game, and that the tool bar keeps reusing one window view. enterGame plays
 * the page's welcome step by putting accid and token into the shared user info and then calling
 * enterGame_js.
 */
package com.quadania.mobileappsdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.quadania.loltd.GameHost;
import com.quadania.loltd.MainActivity;
import com.quadania.mobileappsdk.ga.LoginActivity;
import com.quadania.mobileappsdk.ga.LoginJsObject;
import com.quadania.mobileappsdk.ga.ZTLibGA;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class IZTLibBaseTest {

    /** The login page's welcome section enters the game, as after the account server's answer. */
    private static void enterGame() {
        // The account id and token are put into IZTLibBase's shared user info before enterGame_js
        // runs, so the SDK then counts as logged in, which later checks such as isLogined depend
        // on.
        IZTLibBase.getUserInfo().set("accid", "5");
        IZTLibBase.getUserInfo().set("token", "t");
        new LoginJsObject().enterGame_js();
    }

    @Test
    public void loginPageTakesTheSettings() {
        MainActivity game = GameHost.startGame();
        assertNotNull(GameHost.openLoginPage(game, "1"));

        // The page HTML is the last data loaded with a base URL into the SDK's WebView; no "###"
        // may remain, so every template field was filled from the settings.
        String html = shadowOf(ZTLibGA.getWebView()).getLastLoadDataWithBaseURL().data;
        assertFalse(html, html.contains("###"));
        // portrait game, background kept, every password field hidden (ui.hide*pwd=1)
        assertTrue(html.contains("p.css"));
        assertTrue(html.contains("id=\"bodybg\""));
        assertTrue(html.contains("type=\"password\""));
        // The page's script reaches the SDK through the interface named loginJsObject, which
        // LoginFlowTest fetches the same way to call it directly.
        assertNotNull(shadowOf(ZTLibGA.getWebView()).getJavascriptInterface("loginJsObject"));
    }

    @Test
    public void loginViewSwitchesAccountOnlyWhenLoggedInWithoutSDKLogout() {
        MainActivity game = GameHost.startGame();
        ZTSharedPrefs.putPair(game, "account", "saved1");
        // With no one logged in yet, this first open keeps the saved account "saved1", and the
        // zone name becomes zone1 for the zone argument "1".
        MainActivity.m_haveNotSDKLogout = true;

        assertNotNull(GameHost.openLoginPage(game, "1"));
        assertTrue(MainActivity.m_isLogining);
        assertEquals("saved1", ZTSharedPrefs.getString(game, "account"));
        assertEquals("zone1", IZTLibBase.getUserInfo().get("zoneName"));

        enterGame();
        assertTrue(IZTLibBase.getInstance().isLogined());

        // logged in: the account is switched, the saved one forgotten
        assertNotNull(GameHost.openLoginPage(game, "2"));
        // Switching leaves the saved account as the empty string and isLogined false, yet zoneName
        // stays zone1 instead of following this call's "2".
        assertEquals("", ZTSharedPrefs.getString(game, "account"));
        assertFalse(IZTLibBase.getInstance().isLogined());
        assertEquals("zone1", IZTLibBase.getUserInfo().get("zoneName"));

        // with an SDK logout the login view always logs in
        ZTSharedPrefs.putPair(game, "account", "saved2");
        enterGame();
        // Clearing the flag after entering the game makes the third open log in normally: "saved2"
        // is kept and zoneName follows this call to zone3.
        MainActivity.m_haveNotSDKLogout = false;
        assertNotNull(GameHost.openLoginPage(game, "3"));
        assertEquals("saved2", ZTSharedPrefs.getString(game, "account"));
        assertEquals("zone3", IZTLibBase.getUserInfo().get("zoneName"));
    }

    @Test
    public void loginGameOKReachesTheSDKOncePerLoginView() {
        GameHost.startGame();
        // A loginGameOK before any openPlatformLoginView is dropped, so the charname "early" never
        // reaches the user info.
        MainActivity.loginGameOK("r0", "early", "1", "1", "zone1");
        assertFalse("early".equals(IZTLibBase.getUserInfo().get("charname")));

        MainActivity.openPlatformLoginView("1", "zone1");
        // After one openPlatformLoginView only the first loginGameOK is taken: "first" stays and
        // the next call's "second" is dropped until the view is opened again, after which "second"
        // and its level "4" are taken.
        MainActivity.loginGameOK("r1", "first", "3", "1", "zone1");
        MainActivity.loginGameOK("r2", "second", "4", "1", "zone1");
        assertEquals("first", IZTLibBase.getUserInfo().get("charname"));

        MainActivity.openPlatformLoginView("1", "zone1");
        MainActivity.loginGameOK("r2", "second", "4", "1", "zone1");
        assertEquals("second", IZTLibBase.getUserInfo().get("charname"));
        assertEquals("4", IZTLibBase.getUserInfo().get("charlevel"));
    }

    @Test
    public void roleReportCarriesCreatedRoleLevelAndZone() throws Exception {
        MainActivity game = GameHost.startGame();
        // Each call feeds the later report: roleid 77 and name hero from the created role, level 5
        // from the level-up, zoneid 3 from setSDKZoneID, and zone name zone2 from the role calls.
        GameHost.openLoginPage(game, "1");
        MainActivity.createRoleQuadaNia("77", "hero", "1", "2", "zone2");
        MainActivity.roleLevelUpQuadaNia("77", "hero", "2", "zone2", 5);
        MainActivity.setSDKZoneID("3");
        // Idling the main looper runs whatever those calls posted before the report count is
        // taken.
        ShadowLooper.idleMainLooper();

        // Counting first and waiting for a larger count makes the test read only the report sent
        // by this enterGame, not an earlier one.
        final int before = StandIns.stats.reports("character_report").size();
        enterGame();
        GameHost.idleUntil(() -> StandIns.stats.reports("character_report").size() > before);

        List<String> reports = StandIns.stats.reports("character_report");
        JSONObject role = new JSONObject(reports.get(reports.size() - 1)).getJSONObject("character");
        assertEquals("77", role.getString("roleid"));
        assertEquals("hero", role.getString("rolename"));
        assertEquals("5", role.getString("rolelevel"));
        assertEquals("3", role.getString("zoneid"));
        assertEquals("zone2", role.getString("zonename"));
    }

    @Test
    public void toolBarShowsAndHidesOneBubble() {
        MainActivity game = GameHost.startGame();
        // The shadow window manager lists views added straight to the window manager, so the tool
        // bar bubble shows up as one extra view.
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        int before = windows.getViews().size();

        IZTLibBase.getInstance().toolBarQuadaNia();
        List<View> views = windows.getViews();
        assertEquals(before + 1, views.size());
        View bubble = views.get(views.size() - 1);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertNotNull(bubble.getBackground());

        // Hiding makes the same view INVISIBLE without removing it; showing again makes it VISIBLE
        // with no new view, so the count stays at before + 1.
        IZTLibBase.getInstance().hideToolBar();
        assertEquals(View.INVISIBLE, bubble.getVisibility());

        IZTLibBase.getInstance().toolBarQuadaNia();
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals(before + 1, windows.getViews().size());
    }
}
