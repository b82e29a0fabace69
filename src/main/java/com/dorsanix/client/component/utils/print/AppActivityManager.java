/*
 * Keeps a list of the app's live FragmentActivity screens by registering lifecycle callbacks on
 * the Application, so other code can find the current screen, look one up by class, or finish
 * several at once. init must run before instance() returns anything other than null, and the
 * double-checked lock on the volatile field creates at most one manager. The list grows in
 * onActivityCreated and shrinks in onActivityDestroyed, so its last element is the newest screen
 * still alive. getActivityList hands out the same list the callbacks change, not a copy.
 */
package com.dorsanix.client.component.utils.print;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：添加所有activity类
 */

public class AppActivityManager {

    private static final String TAG = AppActivityManager.class.getSimpleName();
    /**
     * Kept in creation order. Only FragmentActivity instances are added, so a plain Activity is
     * never tracked or finished from here.
     */
    private ArrayList<FragmentActivity> activities = new ArrayList<>();
    private volatile static AppActivityManager INSTANCE;

    /**
     * The cast requires the application context to be an Application. Callbacks are registered
     * once, because init builds only one manager.
     */
    private AppActivityManager(Context appContext) {
        Application app = (Application) appContext.getApplicationContext();
        app.registerActivityLifecycleCallbacks(new ActivityLifeCallback());
    }

    /**
     * Returns null until init has run.
     */
    public static AppActivityManager instance() {
        return INSTANCE;
    }

    /**
     * Only the first call's context is used; later calls find INSTANCE set and return without
     * doing anything.
     */
    public static void init(Context appContext) {
        if (INSTANCE == null) {
            synchronized (AppActivityManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AppActivityManager(appContext);
                }
            }
        }
    }

    /**
     * Callers get the live list, so anything they add or remove changes what the manager tracks.
     */
    public List<FragmentActivity> getActivityList() {
        return activities;
    }

    //获取Stack顶部的Activity，即当前的Activity
    public Activity getTopActivity() {
        // The order changes only on create and destroy, so an older screen brought back to the
        // front is not treated as top; the newest surviving one is. Returns null when the list is
        // empty.
        Activity activity = null;
        if (!activities.isEmpty()) {
            activity = activities.get(activities.size() - 1);
        }
        return activity;
    }

    public boolean isTopActivity(Activity activity){
        // Compares simple names only, so different classes with the same simple name in different
        // packages count as the same. With nothing tracked there is no top activity.
        if(getTopActivity() != null && getTopActivity().getClass().getSimpleName().equals(activity.getClass().getSimpleName())){
            return true;
        }else{
           return false;
        }
    }

    /**
     * 结束所有的activity
     */
    public void finishAllActivity() {
        if (!activities.isEmpty()) {
            // The loop runs over a copy so the list can change while screens finish. Going from
            // the end finishes the newest screen first.
            ArrayList<FragmentActivity> tmps = (ArrayList<FragmentActivity>) activities.clone();
            for (int i = tmps.size() - 1; i >= 0; i--) {
                tmps.get(i).finish();
            }
        }
    }

    /**
     * 结束除了这个类外的所有的activity
     */
    public void finishAllActivity(String clsName) {
        // Walks the live list and keeps every screen whose simple name equals clsName. For
        // example, "MainActivity" spares all tracked MainActivity instances and finishes the rest.
        int size = activities.size();
        for (int i = 0; i < size; i++) {
            if (null != activities.get(i)) {
                if (!activities.get(i).getClass().getSimpleName().equals(clsName)) {
                    activities.get(i).finish();
                }
            }
        }
    }

    /**
     * Removal uses equals; an activity that is not in the list leaves it unchanged.
     */
    public void removeActivity(Activity activity) {
        if (!activities.isEmpty()) {
            activities.remove(activity);
        }
    }

    /**
     * 回到指定的活动页, 类名
     */
    public Activity goToActivity(Class activityClass) {
        // Requires an exact class match, so subclasses don't count, and the oldest match wins. It
        // only returns the instance; it does not bring that screen forward.
        if (!activities.isEmpty()) {
            for (FragmentActivity activity : activities) {
                if (activity.getClass() == activityClass) {
                    return activity;
                }
            }
        }
        return null;
    }

    /**
     * 回到指定的活动页，简单类名
     */
    public FragmentActivity goToActivity(String clsName) {
        // Matches on simple name and returns the oldest match. clsName must be non-null whenever
        // the list is not empty.
        if (!activities.isEmpty()) {
            for (FragmentActivity activity : activities) {
                if (clsName.equals(activity.getClass().getSimpleName())) {
                    return activity;
                }
            }
        }
        return null;
    }

    /**
     * Feeds the shared list. Only create and destroy change it; the other callbacks just log.
     */
    private class ActivityLifeCallback implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (activity instanceof FragmentActivity) {
                activities.add((FragmentActivity) activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.e(TAG, "AppActivityManager.ActivityLifeCallback.onActivityStarted()");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.e(TAG, "AppActivityManager.ActivityLifeCallback.onActivityResumed()");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Log.e(TAG, "AppActivityManager.ActivityLifeCallback.onActivityPaused()");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.e(TAG, "AppActivityManager.ActivityLifeCallback.onActivityStopped()");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Log.e(TAG, "AppActivityManager.ActivityLifeCallback.onActivitySaveInstanceState()");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Keeps the list in step with the system, so finished screens are not returned later.
            activities.remove(activity);
        }
    }
}
