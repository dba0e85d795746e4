// Stand-in for firebase-jobdispatcher's keeping of Lifetime.FOREVER jobs: on BOOT_COMPLETED it arms
// again the jobs that FirebaseJobDispatcher keeps (declared in the app's manifest, as no library
// manifest is merged here).
package com.firebase.jobdispatcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
            new FirebaseJobDispatcher(new GooglePlayDriver(context)).rearm();
    }
}
