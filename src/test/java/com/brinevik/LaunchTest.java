/*
 * Checks start-up through SplashScreen and MainActivity. Without a token, the login panel shows
 * and nothing starts; with one, MainActivity opens with its drawer and start text. Also covered
 * are the login button's cancelled and successful results, and MainActivity swapping its login
 * panel in when the token disappears and out again after a new sign-in.
 */
package com.brinevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.SignInStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class LaunchTest extends AppTestBase {

    @Test
    public void withoutTokenTheLoginPanelShows() {
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        SplashScreen splash = controller.get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.login_view).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.linlaHeaderProgress).getVisibility());
        // The -1 default shows that SplashScreen wrote view 0. The controller is then taken
        // through pause, stop and destroy.
        assertEquals(0, app.getSharedPreferences("ViewPreference", 0).getInt("view", -1));
        assertNull(shadowOf(splash).getNextStartedActivity());
        controller.pause().stop().destroy();
    }

    @Test
    public void withTokenMainActivityOpensWithItsDrawer() {
        // One category, Travel, holding p2; with it the drawer has six rows, with Travel at row 1.
        prefs("CategoryPreference", "Travel", "");
        prefs("CategoryPreferenceTravel", "p2", "");
        MainActivity main = signedIn();
        // The application object is a GlobalVariable, whose drawerReady flag is set by now;
        // sign-in leaves view at 1.
        assertTrue(((GlobalVariable) app).drawerReady);
        assertEquals(1, app.getSharedPreferences("ViewPreference", 0).getInt("view", -1));
        android.widget.ListView rows = (android.widget.ListView) main.mNavigationDrawerFragment.getView();
        assertEquals(6, rows.getCount());
        assertEquals("Travel", main.mNavigationDrawerFragment.getTitle(1));
        idle();
        // Once idle, the content fragment fragments[2] shows the start text.
        TextView start = (TextView) main.fragments[2].getView().findViewById(R.id.start_text);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(app.getString(R.string.text_start), start.getText().toString());
    }

    @Test
    public void signInWithTheLoginButton() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The button starts FacebookActivity for a result. A cancelled result leaves the panel and
        // no token; a successful one for u1 sets the token, starts MainActivity and finishes the
        // splash.
        splash.findViewById(R.id.login_button).performClick();
        ShadowActivity.IntentForResult login = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", login.intent.getComponent().getClassName());

        shadowOf(splash).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.login_view).getVisibility());
        assertNull(AccessToken.getCurrentAccessToken());

        splash.findViewById(R.id.login_button).performClick();
        login = shadowOf(splash).getNextStartedActivityForResult();
        shadowOf(splash).receiveResult(login.intent, Activity.RESULT_OK, SignInStandIn.success(login.intent, "u1"));
        assertEquals("u1", AccessToken.getCurrentAccessToken().getUserId());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainActivitysLoginPanelSignsInAgainOnceTheTokenIsGone() {
        ActivityController<MainActivity> controller = signIn();
        MainActivity main = controller.get();
        // Clearing the token and resuming makes MainActivity show its login panel fragments[0] and
        // hide the content fragments[2].
        AccessToken.setCurrentAccessToken(null);
        controller.pause().resume();
        idle();
        assertFalse(main.fragments[0].isHidden());
        assertTrue(main.fragments[2].isHidden());

        ((ViewGroup) main.fragments[0].getView()).getChildAt(0).performClick();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, SignInStandIn.success(login.intent, "u1"));
        assertEquals("u1", AccessToken.getCurrentAccessToken().getUserId());
        controller.pause().resume();
        idle();
        assertTrue(main.fragments[0].isHidden());
        assertFalse(main.fragments[2].isHidden());
    }
}
