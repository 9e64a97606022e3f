/*
 * Sets up process-wide state when the app starts. Multidex is installed as soon as the base
 * context attaches, and a first-launch flag in the player preferences seeds a default exactly
 * once. The shared ImageLoader singleton is then configured in onCreate, which runs before any
 * activity of the process can request an image.
 */
package com.beldanex.musicplayer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.beldanex.musicplayer.media.PlayerUtils;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class MyApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before onCreate, so that classes in the secondary dex
        // files can be loaded by everything that follows.
        androidx.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //Set up setting value first launch
        SharedPreferences pref = PlayerUtils.getPreferences(this);
        // The default of true makes a missing key count as a first launch, so the lock-screen
        // setting is written as false only on that run, and later launches skip the block.
        if (pref.getBoolean("pref_first_launch", true)) {
            pref.edit().putBoolean("pref_enable_lock_screen", false).apply();
            pref.edit().putBoolean("pref_first_launch", false).apply();
        }
        initImageLoader();
    }

    private void initImageLoader() {
        // Default options for every display call. Memory caching is off here, so the memory cache
        // below is used only by requests that turn it on. Bitmaps go to disk, fade in over 400 ms
        // and are rotated by their EXIF orientation.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(400))
                .considerExifParams(true)
                .build();

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);

        // Three loader threads share a 50 MiB (52,428,800-byte) memory LRU and a 50 MiB disk cache
        // whose file names are the MD5 of the image URI. LIFO order serves the most recent request
        // first.
        config.threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(50 * 1024 * 1024))
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .threadPriority(3)
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options);

        // Must run before any image is requested from ImageLoader.
        ImageLoader.getInstance().init(config.build());
    }

}
