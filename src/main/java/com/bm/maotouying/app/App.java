/*
 * An Application that stores itself in a static field during onCreate so getInstance can reach it.
 */
package com.bm.maotouying.app;

import android.app.Application;

public class App extends Application {
    private static App instance;
    public int selectPhoto;

    /**
     * Returns null if called before onCreate has run.
     */
    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
