/*
 * Sets up the application: crash reporting through Fabric and Crashlytics in release builds, and
 * the shared ImageLoader singleton in every build. isRelease returns true, and
 * configureApplication takes the release flag as its argument; in release mode the loader's debug
 * logging stays off.
 */
package com.norrolio.campusapp.application;

import com.norrolio.commonslib.application.BaseApplication;
import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.fabric.sdk.android.Fabric;

public class CampusApp extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void configureApplication(boolean isRelease) {

        if (isRelease) {
            Fabric.with(this, new Crashlytics());
        }
        initImageLoader(isRelease);
    }

    private void initImageLoader(boolean isRelease) {

        DisplayImageOptions.Builder displayOptionsBuilder = new DisplayImageOptions.Builder();
        displayOptionsBuilder.cacheInMemory(true);
        displayOptionsBuilder.cacheOnDisk(true);
        displayOptionsBuilder.build();

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this);
        // Thread.NORM_PRIORITY is 5, so image loading threads run at priority 3, below normal.
        builder.threadPriority(Thread.NORM_PRIORITY - 2);

        // keep only one size of each image in memory
        builder.denyCacheImageMultipleSizesInMemory();
        // Cached files are named by the MD5 hash of the image URI.
        builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 30mb for image cache
        builder.diskCacheSize(30 * 1024 * 1024);
        // Besides the 30 MB limit, the disk cache holds at most 100 files.
        builder.diskCacheFileCount(100);
        // Images requested last are loaded first, so the newest request is served before older
        // queued ones.
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        // Any display call without its own options caches the image both in memory and on disk.
        builder.defaultDisplayImageOptions(displayOptionsBuilder.build());

        if (!isRelease) {
            builder.writeDebugLogs();
        }

        // ImageLoader must be initialized with this configuration before any image is displayed
        // through it.
        ImageLoader.getInstance().init(builder.build());
    }

    @Override
    public boolean isRelease() {
        // true when preparing for release,
        return true;
    }
}
