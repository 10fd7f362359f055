/*
 * Holds one category's LikeItems as an ordered list, labelled by a category string that also
 * serves as its description and toString. A BaseAdapter given through setAdapter is told to
 * refresh on notifyDataChanged, and getItem finds a position by id. The save and result hooks are
 * empty, and restoreState always reports false.
 */
package com.brinevik;

import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class LikeList extends ArrayList<LikeItem>  {

	private String category;
    private BaseAdapter adapter;
    boolean have_likelist;
    
    public String getCategoryCode() {
		return category;
	}

	public String getCategoryDescription() {
		return category;
	}
	
	@Override
	public String toString() {
		return getCategoryDescription();
	}

	public LikeList (boolean have_likelist) {
	}

	public LikeList (String category) {
		this.category = category;
	}
	

    public void setAdapter(BaseAdapter adapter) {
    	this.adapter = adapter;
	}
    
	protected void onSaveInstanceState(Bundle outState) {
    }

    protected boolean restoreState(Bundle savedInstanceState) {
    	return false;
    }

    protected void notifyDataChanged () {
        // setAdapter must run first; until then adapter is null and this call throws.
        adapter.notifyDataSetChanged();
    }

	/**
	 * Returns the position of the last item with the given id, or -1 if none matches.
	 */
	public int getItem(String id) {
		// The loop never stops early, so for ids a, b, a a search for a overwrites 0 with 2 and
		// returns 2.
		int i = 0;
		int returnint = -1;
		for (LikeItem likeitem : this) {
			if (likeitem.getId().equals(id)) returnint = i;
			i++;
		}
		return returnint;
	}
	
	
	protected void onActivityResult(Intent data) {
	}

}
