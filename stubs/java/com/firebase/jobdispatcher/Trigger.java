// Stand-in for firebase-jobdispatcher's Trigger: an execution window in seconds from now; the alarm
// runs the job at the window's start (and every as many seconds after).
package com.firebase.jobdispatcher;

public class Trigger {
    final int windowStart;

    private Trigger(int windowStart) {
        this.windowStart = windowStart;
    }

    public static Trigger executionWindow(int windowStart, int windowEnd) {
        return new Trigger(windowStart);
    }
}
