/*
 * Fills the PhotoView with the image at the "imageurl" extra through the process-wide ImageLoader,
 * which must already be configured. The profiledummy drawable shows while the image loads and when
 * it fails.
 */
package com.brinevik;

import android.app.Activity;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.senab.photoview.PhotoView;

/**
 * Shows the image given in the "imageurl" extra in a zoomable view.
 */
public class PhotoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        PhotoView photo = (PhotoView) findViewById(R.id.photo);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.profiledummy)
                .showImageOnFail(R.drawable.profiledummy)
                .build();
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("imageurl"), photo, options);
    }
}
