// Stand-in for firebase-jobdispatcher's FirebaseJobDispatcher (not served by any registry here).
// Schedules a recurring job as a repeating AlarmManager alarm that starts the job's JobService with
// its tag; the tag's service class, window start and lifetime are kept in SharedPreferences so that
// cancel(tag) finds the alarm and BootReceiver re-arms the Lifetime.FOREVER jobs after a reboot.
package com.firebase.jobdispatcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.util.Map;

public class FirebaseJobDispatcher {
    private final Context context;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        context = driver.context;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        prefs().edit().putString(job.tag, job.service.getName()).putInt(job.tag + ".start", job.trigger.windowStart)
                .putInt(job.tag + ".lifetime", job.lifetime).apply();
        arm(job.tag, job.service.getName(), job.trigger.windowStart);
    }

    /** After a reboot: arms again every kept job whose lifetime is FOREVER. */
    void rearm() {
        SharedPreferences p = prefs();
        for (Map.Entry<String, ?> e : p.getAll().entrySet()) {
            String tag = e.getKey();
            if (e.getValue() instanceof String && p.getInt(tag + ".lifetime", 0) == Lifetime.FOREVER)
                arm(tag, (String) e.getValue(), p.getInt(tag + ".start", 0));
        }
    }

    private void arm(String tag, String service, int windowStart) {
        PendingIntent pi = PendingIntent.getService(context, tag.hashCode(), intent(tag, service),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long start = windowStart * 1000L;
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
        prefs().edit().remove(tag).remove(tag + ".start").remove(tag + ".lifetime").apply();
    }

    private Intent intent(String tag, String service) {
        return new Intent().setClassName(context, service).putExtra(JobService.EXTRA_TAG, tag);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("com.firebase.jobdispatcher", Context.MODE_PRIVATE);
    }
}
