/*
 * Keeps one process-wide stack of activities registered through addActivity. appExit finishes each
 * of them, empties the stack, then kills the app's own process.
 */
package com.bm.maotouying.app;

import android.app.Activity;

import java.util.Stack;

public class AppManager {
    private static AppManager instance = new AppManager();
    private Stack<Activity> activityStack = new Stack<Activity>();

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void appExit() {
        for (Activity activity : activityStack) {
            activity.finish();
        }
        activityStack.clear();
        // Runs only after every registered activity has been asked to finish.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
