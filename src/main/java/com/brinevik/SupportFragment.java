package com.brinevik;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The support-us form: the like prompt of SearchFragment as a screen, with the same menu and up
 * button.
 */
public class SupportFragment extends SearchFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_support, container, false);
        view.findViewById(R.id.like_fb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go2fb();
            }
        });
        return view;
    }
}
