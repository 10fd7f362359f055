/*
 * Entry screen that decides whether the user goes straight to MainActivity or must first log in
 * with Facebook. onCreate sets up the Facebook SDK and logs the signing key hash. It then hides
 * both panels, stores a first-run view preference and wires the login button's callback. onResume
 * and the login success callback share one launch path, guarded by loadinglist. showFragment
 * toggles between a login panel and a progress panel, and onStart/onStop bracket an App Indexing
 * view action on a GoogleApiClient.
 */
package com.brinevik;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashScreen extends Activity {

    private static final String TAG = "Splash";
    private boolean isResumed = false;
    /**
     * Set once the launch of MainActivity has begun, so that path runs at most once per instance.
     */
    private boolean loadinglist = false;
    /**
     * Created in onCreate before the login button registers its callback, and fed by
     * onActivityResult.
     */
    private CallbackManager callbackManager;
    String now_playing;

    String earned;

    /**
     * Built in onCreate, connected in onStart and disconnected in onStop.
     */
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before the layout that holds the Facebook LoginButton is inflated
        // and before any AccessToken lookup.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_splash);

        callbackManager = CallbackManager.Factory.create();

        super.onCreate(savedInstanceState);
        try {
            // For each certificate the package is signed with, a Base64 SHA digest is logged under
            // "KeyHash:". Both lookup failures are swallowed, so startup continues with nothing
            // logged.
            PackageInfo info = getPackageManager().getPackageInfo("com.brinevik", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
        LinearLayout loginView = (LinearLayout) this
                .findViewById(R.id.login_view);
        LinearLayout progressView = (LinearLayout) this
                .findViewById(R.id.linlaHeaderProgress);
        // Both panels start hidden; onResume, which runs after onCreate, makes one of them
        // visible.
        loginView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);

        LoginButton authButton = (LoginButton) loginView.findViewById(R.id.login_button);
        authButton.setReadPermissions("public_profile");
        String PREFS_NAME = "ViewPreference";
        SharedPreferences viewsettings = getSharedPreferences(PREFS_NAME, 0);
        // The "view" value is written only when it is absent. It is 1 if a Facebook token already
        // exists, otherwise the result of selectView(), which is 0. Later launches keep whatever
        // was stored first, whatever the login state.
        if (viewsettings.contains("view") == false)
        {
            AccessToken accesstoken = AccessToken.getCurrentAccessToken();
            if (accesstoken != null) {
                SharedPreferences.Editor editor = viewsettings.edit();

                editor.putInt("view", 1);
                editor.commit();
            }
            else {

                SharedPreferences.Editor editor = viewsettings.edit();

                editor.putInt("view", selectView());
                editor.commit();
            }
        }
        // This callback fires only because onActivityResult forwards results to callbackManager.
        authButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                SplashScreen.this.showFragment(SHOW_MAIN_FRAGMENT);
                // Both this callback and onResume can see a logged-in user; the flag stops a
                // second MainActivity from starting.
                if (!loadinglist) {
                    loadinglist = true;
                    // The cast requires the application's Application class to be GlobalVariable,
                    // otherwise it throws ClassCastException. drawerReady is set before
                    // MainActivity starts.
                    GlobalVariable globalVariable = (GlobalVariable) getApplicationContext();
                    globalVariable.drawerReady = true;
                    Intent i = new Intent(SplashScreen.this, MainActivity.class);
                    startActivity(i);
                    // finish() removes the splash from the back stack, so Back from MainActivity
                    // does not return here.
                    finish();
                }
            }

            @Override
            public void onCancel() {
                // A cancelled login and a failed one both fall back to the login panel.
                SplashScreen.this.showFragment(SHOW_LOGIN_FRAGMENT);
            }

            @Override
            public void onError(FacebookException exception) {
                SplashScreen.this.showFragment(SHOW_LOGIN_FRAGMENT);
            }

        });

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();





    }

    private static final int SELECTVIEW = 0;
    private int selectView(){
        return 0;
    }
    /**
     * SHOW_MAIN_FRAGMENT is 0 and SHOW_LOGIN_FRAGMENT is 1. showFragment treats any value other
     * than 0 as the login panel.
     */
    private static final int SHOW_MAIN_FRAGMENT = SELECTVIEW;
    private static final int SHOW_LOGIN_FRAGMENT = SELECTVIEW + 1;


    /**
     * Both views are looked up on every call, and exactly one of the two panels ends up visible.
     */
    private void showFragment(int fragmentIndex) {
        LinearLayout loginView = (LinearLayout) this
                .findViewById(R.id.login_view);
        LinearLayout progressView = (LinearLayout) this
                .findViewById(R.id.linlaHeaderProgress);
        if (fragmentIndex == SHOW_MAIN_FRAGMENT) {
            loginView.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
        } else {
            loginView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            }
        }


    public void onResume() {
        super.onResume();
        isResumed = true;
        AccessToken accesstoken = AccessToken.getCurrentAccessToken();
        // With a token already present, for example from an earlier session, the login panel is
        // skipped and the shared launch path runs. Without one, the login button is shown.
        if (accesstoken != null) {
            showFragment(SHOW_MAIN_FRAGMENT);

            if (!loadinglist)
            {
            loadinglist = true;
            GlobalVariable globalVariable = (GlobalVariable) getApplicationContext();
            globalVariable.drawerReady = true;
            Intent i = new Intent(SplashScreen.this, MainActivity.class);
            startActivity(i);
            finish();
            }
        } else {
            showFragment(SHOW_LOGIN_FRAGMENT);
        }
    }


    public void onPause() {
        super.onPause();
        isResumed = false;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the LoginButton's FacebookCallback never receives the outcome of
        // the login activity.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy(){
        super.onDestroy();

    }

    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

    }

    @Override
    public void onStart() {
        super.onStart();
        // The client is connected before the view action starts. onStop ends the action before
        // disconnecting, mirroring this order.
        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "SplashScreen Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.brinevik/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "SplashScreen Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.brinevik/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }
}
