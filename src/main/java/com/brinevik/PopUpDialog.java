package com.brinevik;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Single-choice dialog for the view mode. The chosen index is kept in "ViewPreference" under
 * "view".
 */
public class PopUpDialog extends DialogFragment {
	public String title;
	public int mselected;
	public MainActivity activity;
	private static final String TAG="PopUpDialog";
	private static final String PREFS_NAME = "ViewPreference";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// A dialog that the system recreates has none of the fields the caller set; its activity,
    	// recreated with it, shows home.
    	if (activity == null) {
    		activity = (MainActivity) getActivity();
    		mselected = -1;
    	}
    	SharedPreferences settings = getActivity().getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE);
    	// Index 1 is preselected when nothing has been saved yet. The value indexes
    	// R.array.action_list.
    	int selected = settings.getInt("view", 1);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Set the dialog title
        builder.setTitle(R.string.select_view)
        // Specify the list array, the item selected by default,
        // and the listener through which to receive callbacks when an item is selected
               .setSingleChoiceItems(R.array.action_list, selected, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                	   SharedPreferences settings = getActivity().getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE);
                	   SharedPreferences.Editor editor = settings.edit();
                	   editor.putInt("view", which);
                	   editor.commit();
                	   // The caller must set activity and mselected before showing. Reselecting
                	   // the drawer item redraws it with the saved view.
                	   activity.onNavigationDrawerItemSelected(mselected);
                       getDialog().dismiss();
                   }
               });
        return builder.create();
    }
}
