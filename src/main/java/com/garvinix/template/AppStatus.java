package com.garvinix.template;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Run on every pause of a screen: when the app's process is no longer in the foreground, it
 * records in Preferences that the app went to the background.
 */
public class AppStatus extends AsyncTask<Void, Void, Void> {

    private WeakReference<Context> contextRef;

    public AppStatus(Context context) {
        contextRef = new WeakReference<>(context.getApplicationContext());
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Context context = contextRef.get();
        if (context != null && !isAppOnForeground(context)) {
            new Preferences(context).setAppStatus(true);
        }
        return null;
    }

    private boolean isAppOnForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
