/*
 * Sets up process-wide services once when the application starts and hands them out through static
 * getters that read the stored instance. onCreate stores the instance first, then initialises
 * MusicUtils, the job manager, the Facebook SDK and Crashlytics. It then builds the image loader
 * on its memory cache and the Volley request queue. Every getter dereferences instance, so calling
 * one before onCreate has run throws NullPointerException.
 */
package com.pelrolix.music;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import io.fabric.sdk.android.Fabric;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.pelrolix.music.utils.MusicUtils;

public class App extends Application {

    private static App instance;
    private JobManager jobManager;
    private LruCache memoryCache;
    private Picasso imageLoader;
    private RequestQueue requestQueue;

    @Override public void onCreate() {
        super.onCreate();
        // Stored first so the static getters work for code run during the following steps, though
        // services not yet built still read as null then.
        instance = this;

        MusicUtils.init(this);

        initJobManager();

        FacebookSdk.sdkInitialize(getApplicationContext());

        Fabric.with(this, new Crashlytics());

        memoryCache = new LruCache(this);
        // The image loader is built on the memory cache, so the memory cache must be created first.
        imageLoader = new Picasso.Builder(instance)
                .memoryCache(memoryCache)
                .build();
        requestQueue = Volley.newRequestQueue(this);

    }

    /**
     * One to three consumer threads; the load factor of 3 and keep-alive of 20 are handed to the
     * job queue library, which uses them to decide when to add consumers and how long idle ones
     * stay.
     */
    private void initJobManager() {
        Configuration config =
                new Configuration.Builder(this).customLogger(new JobLogger(this))
                        .networkUtil(new AppNetworkUtil(this))
                        .minConsumerCount(1)
                        .maxConsumerCount(3)
                        .loadFactor(3)
                        .consumerKeepAlive(20)
                        .build();
        jobManager = new JobManager(this, config);
    }

    /**
     * Gets a resources object useful to access bitmaps, strings, etc in the context of the
     * application
     */
    public static Resources getAppResources() {
        return instance.getResources();
    }

    public static Context getAppContext() {
        return instance;
    }

    public static RequestQueue getRequestQueue() {
        return instance.requestQueue;
    }

    public static Picasso getImageLoader() {
        return instance.imageLoader;
    }

    public static JobManager getJobManager() {
        return instance.jobManager;
    }
}
