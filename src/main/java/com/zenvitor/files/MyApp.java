/*
 * The application object publishes itself as a static instance and watches every activity's
 * lifecycle to remember the one currently resumed. getCurrentAct is null between one activity's
 * pause and the next resume. QueuePreferenceSetting reads and clears the two queued-trip keys in
 * the same preferences file that GeneralFunctions uses.
 */
package com.zenvitor.files;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * The application: hands out GeneralFunctions and keeps the resumed activity for callbacks that
 * arrive outside any screen.
 */
public class MyApp extends Application implements Application.ActivityLifecycleCallbacks {

    private static MyApp mMyApp;
    private Activity currentAct;

    public static MyApp getInstance() {
        return mMyApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set before any activity is created, so getInstance is non-null for all later
        // code. Anything running before onCreate would see null.
        mMyApp = this;
        registerActivityLifecycleCallbacks(this);
    }

    public GeneralFunctions getGeneralFun(Context mContext) {
        // Each call builds a new wrapper, but all of them share one preferences file.
        return new GeneralFunctions(mContext);
    }

    public Activity getCurrentAct() {
        return currentAct;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentAct = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The identity check keeps an activity that already resumed from being cleared by a late
        // pause of an earlier one.
        if (currentAct == activity) {
            currentAct = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * The stored request of a queued trip and its details, as kept where a queued-trip message
     * arrives.
     */
    public static class QueuePreferenceSetting {
        GeneralFunctions generalFunc;

        public QueuePreferenceSetting(Context context) {
            generalFunc = new GeneralFunctions(context);
        }

        public String getQueueTripMsgRequest() {
            String msg = generalFunc.retrieveValue("QUEUE_TRIP_MSG_REQUEST");
            // Turns the stored "" for an unset key into null.
            return msg.equals("") ? null : msg;
        }

        public void clearQueueTripData() {
            // Only the details key is removed here. The message request stays until
            // clearQueueTripMsgRequest runs.
            generalFunc.removeValue("DRIVER_QUEUE_TRIP_DETAILS");
        }

        public void clearQueueTripMsgRequest() {
            generalFunc.removeValue("QUEUE_TRIP_MSG_REQUEST");
        }
    }
}
