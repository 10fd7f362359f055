/*
 * Binds one post id to a CommentControl built once in the constructor and starts a fresh
 * CommentSession on each execute call. Every fetch therefore shares that control, the same list
 * and the same adapter.
 */
package com.brinevik;

import android.widget.LinearLayout;

import java.util.ArrayList;

public class CommentSessionControl {
	
	private static final String TAG = "SessionControl";

	private LinearLayout linlaHeaderProgress;
	private CommentListAdapter adapter;
	private CommentControl cc;
	
	private ArrayList<CommentElement> listElements;
	
	public CommentSessionControl(){	
	}
	
	public CommentSessionControl(String post_id, LinearLayout linlaHeaderProgress, ArrayList<CommentElement> listElements, CommentListAdapter adapter){
		this.linlaHeaderProgress = linlaHeaderProgress;
		this.listElements = listElements;
		this.adapter = adapter;
		cc = new CommentControl(post_id);
	}
	
	public void execute(){
        // An AsyncTask can run only once, so each call builds a new task around the same shared
        // objects.
        new CommentSession(listElements, adapter, cc).execute();	
	}

}
