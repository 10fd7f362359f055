/*
 * Shows each followed page as a row with its name and profile picture, loading the picture through
 * Universal Image Loader. Rows reuse their views through a ViewHolder. A picture is faded in only
 * the first time its URL is displayed by any adapter instance.
 */
package com.brinevik;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FollowListAdapter extends ArrayAdapter<SearchElement> {
    private static final String TAG = "FollowListAdapter";
    private Context context;
    /**
     * The same list the ArrayAdapter superclass holds, so the caller's removals show after
     * notifyDataSetChanged.
     */
    private ArrayList<SearchElement> searcharray;
    private ImageLoader imageLoader;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public FollowListAdapter(Context context, int resourceId, ArrayList<SearchElement> searcharray) {
        super(context, resourceId, searcharray);
        this.searcharray = searcharray;
        this.context = context;

        imageLoader = ImageLoader.getInstance();

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View view;
        ViewHolder holder;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.follow_item, parent, false);

            holder = new ViewHolder();
            holder.pagename = (TextView) view.findViewById(R.id.pagename);
            holder.profileimage = (ImageView) view.findViewById(R.id.profileimage);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        SearchElement searchelement = searcharray.get(position);
        holder.pagename.setText(searchelement.name);

        // A placeholder is shown while loading and when the URL is empty or fails. Loaded images
        // are cached in memory and on disk, so later rows for the same page reuse them.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.profiledummy)
                .showImageForEmptyUri(R.drawable.profiledummy)
                .showImageOnFail(R.drawable.profiledummy)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        // The listener runs once the image arrives and decides whether to fade it in.
        imageLoader.displayImage(searchelement.profileUrl, holder.profileimage, options, animateFirstListener);

        return view;
    }

    private class ViewHolder {
        public TextView pagename;
        public ImageView profileimage;
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so the URLs already shown are remembered across all instances and recycled rows.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Example: the first time a URL completes, it fades in over 500 ms and is
                // recorded, and when the row scrolls back and reloads it, the image appears at
                // once.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
