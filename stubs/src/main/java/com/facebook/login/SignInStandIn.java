// Stand-in for Facebook sign-in, which can't be reached here: it answers the login request that
// LoginManager sends to FacebookActivity as Facebook's login does, with the SDK's own
// LoginClient.Result carrying an access token for a user of the Graph stand-in's data.
package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;

import java.util.Collections;
import java.util.Date;

public final class SignInStandIn {

    private SignInStandIn() {
    }

    /** The result data for FacebookActivity's request: the user signed in with the requested permissions. */
    public static Intent success(Intent loginRequest, String userId) {
        LoginClient.Request request = loginRequest.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        AccessToken token = new AccessToken("token-" + userId, FacebookSdk.getApplicationId(), userId,
                request.getPermissions(), Collections.<String>emptySet(), AccessTokenSource.WEB_VIEW,
                new Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000), new Date());
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
    }
}
