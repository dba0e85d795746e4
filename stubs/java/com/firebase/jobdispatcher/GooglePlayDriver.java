// Stand-in for firebase-jobdispatcher's GooglePlayDriver: here it only carries the context whose
// AlarmManager FirebaseJobDispatcher schedules with.
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {
    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }
}
