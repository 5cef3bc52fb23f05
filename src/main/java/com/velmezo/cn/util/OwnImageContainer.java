/*
 * Sets up and hands out the Universal Image Loader instance. The first getInstance call builds a
 * configuration from its Context, with memory and disk caching on by default for every display
 * call. It then initialises the library's shared loader and sets a default listener whose
 * callbacks do nothing. Later calls ignore their Context and return the same object.
 */
package com.velmezo.cn.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class OwnImageContainer {
    private static OwnImageContainer mOwnImageContainer;
    private ImageLoader mImageLoader;
    private OwnImageContainer(Context context){
        // ImageLoader.getInstance is the library's own singleton, so the init below configures the
        // loader used by every caller.
        mImageLoader= ImageLoader.getInstance();

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        mImageLoader.init(config);

        mImageLoader.setDefaultLoadingListener(new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Lazy creation; only the Context from the first call reaches the configuration.
     */
    public static OwnImageContainer getInstance(Context context){
        if(mOwnImageContainer == null){
            mOwnImageContainer = new OwnImageContainer(context);
        }

        return mOwnImageContainer;
    }

    public ImageLoader getImageLoader(){
        return mImageLoader;
    }
}
