package com.brinevik;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.CallbackManager;

/**
 * The login panel that MainActivity shows when there is no access token.
 */
public class LoginFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // MainActivity hands the login button's result on through this callback manager.
        ((MainActivity) getActivity()).callbackManager = CallbackManager.Factory.create();
        return inflater.inflate(R.layout.fragment_login, container, false);
    }
}
