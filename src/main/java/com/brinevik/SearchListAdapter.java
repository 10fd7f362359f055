/*
 * Draws search results as rows with the page name, the like count followed by a localized word,
 * and a profile picture loaded through Universal Image Loader. Rows are recycled, each keeping its
 * views in a ViewHolder stored in the row's tag. The list it reads is the same ArrayList the
 * fragment fills, so changes appear after notifyDataSetChanged.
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

public class SearchListAdapter extends ArrayAdapter<SearchElement> {

    private static final String TAG = SearchListAdapter.class.getSimpleName();
    private ImageLoader imageLoader;
    private Context context;
    /**
     * The same object passed to super, so ArrayAdapter's item count and the positions used in
     * getView refer to one list.
     */
    private ArrayList<SearchElement> searcharray;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public SearchListAdapter(Context context, int resource, ArrayList<SearchElement> items) {
        super(context, resource, items);
        searcharray = items;
        this.context = context;
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Fades an image in over 500 ms only the first time its URI finishes loading. The list of seen
     * URIs is static and synchronized, so it is shared by every adapter instance and its threads,
     * and any later load of that URI shows without the fade.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    private class ViewHolder {
        public TextView pagename;
        public ImageView profileimage;
        public TextView likeCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        View rowView = convertView;

        // A null convertView means a new row must be inflated; a recycled row already carries its
        // holder in the tag.
        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.search_item, parent, false);
            holder = new ViewHolder();
            holder.pagename = (TextView) rowView.findViewById(R.id.pagename);
            holder.profileimage = (ImageView) rowView.findViewById(R.id.profileimage);
            holder.likeCount = (TextView) rowView.findViewById(R.id.likecount);
            
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        final SearchElement searchelement = searcharray.get(position);

        holder.pagename.setText(searchelement.name);
        String text_like = context.getString(R.string.text_like);
        // For example, likecount 42 gives "42 " followed by the text_like string.
        holder.likeCount.setText(String.valueOf(searchelement.likecount)+ " " + text_like);

        // The placeholder drawable shows while loading, for an empty URI and on failure; images
        // are cached in memory and on disk. These options are rebuilt on every getView call.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.profiledummy)
                .showImageForEmptyUri(R.drawable.profiledummy)
                .showImageOnFail(R.drawable.profiledummy)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        // Loading is asynchronous; a recycled ImageView is pointed at the new URL, and the
        // listener adds the first-time fade once the bitmap is shown.
        imageLoader.displayImage(searchelement.profileUrl, holder.profileimage, options, animateFirstListener);

        return rowView;
    }
}
