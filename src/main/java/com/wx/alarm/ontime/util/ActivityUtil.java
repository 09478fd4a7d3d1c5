package com.wx.alarm.ontime.util;

import android.app.Activity;

import com.wx.alarm.ontime.ttapp.TTMyApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's open screens (TTBaseActivity adds each on create and removes it on destroy), newest
 * last.
 */
public class ActivityUtil {
    private static final ActivityUtil INSTANCE = new ActivityUtil();

    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static ActivityUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The newest open screen that is not finishing, or null. A screen of an earlier application
     * instance (the tests make one each) does not count.
     */
    public static Activity getCurrentActivity() {
        List<WeakReference<Activity>> list = INSTANCE.activities;
        for (int i = list.size() - 1; i >= 0; i--) {
            Activity activity = list.get(i).get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()
                    && activity.getApplication() == TTMyApplication.CONTEXT) {
                return activity;
            }
        }
        return null;
    }

    public void pushActivity(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    public void popActivity(Activity activity) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (a == null || a == activity) {
                activities.remove(i);
            }
        }
    }

    /** Finishes every open screen. */
    public void popAllActivity() {
        List<WeakReference<Activity>> list = new ArrayList<>(activities);
        activities.clear();
        for (WeakReference<Activity> ref : list) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
