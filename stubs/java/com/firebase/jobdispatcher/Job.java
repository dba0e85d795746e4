// Stand-in for firebase-jobdispatcher's Job and its builder: the service to start, its tag, its
// trigger window. Every job recurs (the app builds only recurring ones); recurring, lifetime, retry
// strategy, replace-current and constraints are accepted and not acted on (the alarm outlives no
// reboot; DeviceBootReceiver re-arms the jobs).
package com.firebase.jobdispatcher;

import android.app.Service;

public class Job {
    final Class<? extends Service> service;
    final String tag;
    final Trigger trigger;

    private Job(Builder b) {
        service = b.service;
        tag = b.tag;
        trigger = b.trigger;
    }

    public static class Builder {
        private Class<? extends Service> service;
        private String tag;
        private Trigger trigger;

        public Builder setService(Class<? extends Service> service) { this.service = service; return this; }
        public Builder setTag(String tag) { this.tag = tag; return this; }
        public Builder setTrigger(Trigger trigger) { this.trigger = trigger; return this; }
        public Builder setRecurring(boolean recurring) { return this; }
        public Builder setLifetime(int lifetime) { return this; }
        public Builder setRetryStrategy(RetryStrategy retryStrategy) { return this; }
        public Builder setReplaceCurrent(boolean replaceCurrent) { return this; }
        public Builder setConstraints(int... constraints) { return this; }

        public Job build() {
            return new Job(this);
        }
    }
}
