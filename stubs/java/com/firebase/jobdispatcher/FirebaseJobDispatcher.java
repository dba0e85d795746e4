// Stand-in for firebase-jobdispatcher's FirebaseJobDispatcher (not served by any registry here).
// Schedules a recurring job as a repeating AlarmManager alarm that starts the job's JobService with
// its tag; the tag's service class is kept in SharedPreferences so that cancel(tag) finds the alarm.
package com.firebase.jobdispatcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

public class FirebaseJobDispatcher {
    private final Context context;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        context = driver.context;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        prefs().edit().putString(job.tag, job.service.getName()).apply();
        PendingIntent pi = PendingIntent.getService(context, job.tag.hashCode(), intent(job.tag, job.service.getName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long start = job.trigger.windowStart * 1000L;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + start, start, pi);
    }

    public void cancel(String tag) {
        String service = prefs().getString(tag, null);
        if (service == null) return;
        PendingIntent pi = PendingIntent.getService(context, tag.hashCode(), intent(tag, service),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pi != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
            pi.cancel();
        }
        prefs().edit().remove(tag).apply();
    }

    private Intent intent(String tag, String service) {
        return new Intent().setClassName(context, service).putExtra(JobService.EXTRA_TAG, tag);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("com.firebase.jobdispatcher", Context.MODE_PRIVATE);
    }
}
