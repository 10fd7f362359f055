package com.brinevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.login.SignInStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start command (see README): launches SplashScreen as Android's launcher does, signs in with
 * the login button through the sign-in stand-in and prints what each screen shows. Not a test:
 * its name keeps it out of the test run.
 */
public class Start extends AppTestBase {

    @Test
    public void start() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        show(splash, splash.getTitle());
        splash.findViewById(R.id.login_button).performClick();
        ShadowActivity.IntentForResult login = shadowOf(splash).getNextStartedActivityForResult();
        System.out.println("-- signing in through the sign-in stand-in as u1");
        shadowOf(splash).receiveResult(login.intent, Activity.RESULT_OK, SignInStandIn.success(login.intent, "u1"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        idle();
        show(main, title(main));
    }

    private static void show(Activity activity, CharSequence title) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + title);
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
