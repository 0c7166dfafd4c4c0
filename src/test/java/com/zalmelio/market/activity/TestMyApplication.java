package com.zalmelio.market.activity;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric uses this in place of MyApplication: SoLoader has no native library folder there, so
 * it is put in test mode before Fresco starts.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        // Must come before super.onCreate, where Fresco.initialize loads its native libraries.
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
