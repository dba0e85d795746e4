// Stand-in for firebase-jobdispatcher's JobParameters: one run of a job, for its tag.
package com.firebase.jobdispatcher;

public class JobParameters {
    private final String tag;
    final int startId;

    JobParameters(String tag, int startId) {
        this.tag = tag;
        this.startId = startId;
    }

    public String getTag() {
        return tag;
    }
}
