/*
 * Builds and displays the navigation drawer's entries from the user's like categories. The
 * constructor and updateCategory both rebuild the list passed in, which is the same list handed to
 * ArrayAdapter, so the adapter reads the rebuilt entries directly. updateCategory also tells the
 * view to redraw. Each row shows an entry's name, and category rows get two leading spaces.
 */
package com.brinevik;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class DrawerListAdapter extends ArrayAdapter<DrawerItem> {
    private static final String TAG="MyDrawer";
    private Context context;
    private LikeCatList likecatlistc;
    /**
     * Shared with the ArrayAdapter superclass, so it is cleared and refilled in place and never
     * replaced.
     */
    private ArrayList<DrawerItem> dl;

    public DrawerListAdapter(Context context, int resourceId, LikeCatList likecatlistc, ArrayList<DrawerItem> dl) {
        super(context, resourceId, dl);
        this.context = context;
        this.likecatlistc = likecatlistc;
        this.dl = dl;
        createDrawerList();
    }

    public void updateCategory() {
        createDrawerList();
        notifyDataSetChanged();
    }

    /**
     * The order is: a header of type 0, only when at least one category exists; then one type 1
     * row per category, carrying its position and its LikeList; then four fixed rows of types 3,
     * 6, 4 and 5. Two categories give 7 rows, and none gives 4.
     */
    private void createDrawerList() {
        dl.clear();
        if(likecatlistc.size()>0) {
            dl.add(new DrawerItem(context.getString(R.string.text_customized_category), 0));
        }
        int i=0;
        for( LikeList ll:likecatlistc) {
            DrawerItem di = new DrawerItem(ll.getCategoryDescription(), 1);
            di.seq = i;
            di.likelist = ll;
            dl.add(di);
            i++;
        }
        dl.add(new DrawerItem(context.getString(R.string.action_g2bm), 3));
        dl.add(new DrawerItem(context.getString(R.string.text_manage_page), 6));
        dl.add(new DrawerItem(context.getString(R.string.text_manage_cat), 4));
        dl.add(new DrawerItem(context.getString(R.string.support_us), 5));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View view;
        ViewHolder holder;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.drawer_item, parent, false);

            holder = new ViewHolder();
            holder.catname = (TextView) view.findViewById(R.id.catname);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        DrawerItem di = dl.get(position);
        // item types 1 and 2 are shown indented
        if(di.type == 1 || di.type == 2) {
            holder.catname.setText( "  "+di.name);
        } else {
            holder.catname.setText( di.name);
        }

        return view;
    }

    private class ViewHolder {
        public TextView catname;
    }
}
