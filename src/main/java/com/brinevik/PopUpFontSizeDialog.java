package com.brinevik;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Font size chooser. The list index maps to a style through Preferences: 0 Small, 1 Medium, 2
 * Large.
 */
public class PopUpFontSizeDialog extends DialogFragment {
	public String title;
	public int mselected;
	public MainActivity activity;
	private static final String TAG="PopUpFontSizeDialog";
	private static final String PREFS_NAME = "FontSizePreference";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog that the system recreates has none of the fields the caller set; its activity,
        // recreated with it, shows home.
        if (activity == null) {
            activity = (MainActivity) getActivity();
            mselected = -1;
        }
        Preferences prefs = new Preferences(getActivity());

        // The preselected row comes from getFontInt, so the order of R.array.fontsize_list must
        // match that mapping.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Set the dialog title
        builder.setTitle(R.string.text_fontsize)
        // Specify the list array, the item selected by default,
        // and the listener through which to receive callbacks when an item is selected
            .setSingleChoiceItems(R.array.fontsize_list, prefs.getFontInt(), new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                Preferences prefs = new Preferences(getActivity());

                prefs.setFontStyle(which);
                // The caller must set activity and mselected before showing. Reselecting the
                // drawer item redraws it with the new size.
                activity.onNavigationDrawerItemSelected(mselected);
                getDialog().dismiss();
               }
            });
        return builder.create();
    }
}
