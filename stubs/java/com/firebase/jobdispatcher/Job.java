// Stand-in for firebase-jobdispatcher's Job and its builder: the service to start, its tag, its
// trigger window, its lifetime (Lifetime.FOREVER keeps it scheduled across reboots). Every job recurs
// (the app builds only recurring ones); recurring, retry strategy, replace-current and constraints
// are accepted and not acted on.
package com.firebase.jobdispatcher;

import android.app.Service;

public class Job {
    final Class<? extends Service> service;
    final String tag;
    final Trigger trigger;
    final int lifetime;

    private Job(Builder b) {
        service = b.service;
        tag = b.tag;
        trigger = b.trigger;
        lifetime = b.lifetime;
    }

    public static class Builder {
        private Class<? extends Service> service;
        private String tag;
        private Trigger trigger;
        private int lifetime;

        public Builder setService(Class<? extends Service> service) { this.service = service; return this; }
        public Builder setTag(String tag) { this.tag = tag; return this; }
        public Builder setTrigger(Trigger trigger) { this.trigger = trigger; return this; }
        public Builder setRecurring(boolean recurring) { return this; }
        public Builder setLifetime(int lifetime) { this.lifetime = lifetime; return this; }
        public Builder setRetryStrategy(RetryStrategy retryStrategy) { return this; }
        public Builder setReplaceCurrent(boolean replaceCurrent) { return this; }
        public Builder setConstraints(int... constraints) { return this; }

        public Job build() {
            return new Job(this);
        }
    }
}
