// Stand-in written for this project for the utilcode library, which no registry serves here.
package com.blankj.utilcode.util;

import android.app.Activity;

import java.util.List;

public final class ActivityUtils {

    private ActivityUtils() {
    }

    /** Activities that are created and not yet destroyed, oldest first. */
    public static List<Activity> getActivityList() {
        return Utils.activitiesSnapshot();
    }

    /** The most recently shown activity that is not finishing, or null if there is none. */
    public static Activity getTopActivity() {
        List<Activity> list = Utils.activitiesSnapshot();
        for (int i = list.size() - 1; i >= 0; i--) {
            Activity activity = list.get(i);
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    public static void finishAllActivities() {
        List<Activity> list = Utils.activitiesSnapshot();
        for (int i = list.size() - 1; i >= 0; i--) {
            list.get(i).finish();
        }
    }

    /** Finishes every activity except the newest instance of clz (all of them if there is none). */
    public static void finishOtherActivitiesExceptNewest(Class<? extends Activity> clz) {
        List<Activity> list = Utils.activitiesSnapshot();
        Activity keep = null;
        for (int i = list.size() - 1; i >= 0; i--) {
            if (clz != null && list.get(i).getClass() == clz) {
                keep = list.get(i);
                break;
            }
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            Activity activity = list.get(i);
            if (activity != keep) {
                activity.finish();
            }
        }
    }
}
