package com.zalmelio.market.activity;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

public class MyApplication extends Application {
    /**
     * The application context, set in onCreate; DataKeeper and the list use it outside any screen.
     */
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context rather than this Activity-free Application, so the static field
        // never holds a screen.
        appContext = getApplicationContext();
        // onCreate runs before any activity, so Fresco is ready before any layout inflates its
        // image views.
        Fresco.initialize(this);
    }
}
