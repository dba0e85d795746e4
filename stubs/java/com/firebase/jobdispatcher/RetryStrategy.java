// Stand-in for firebase-jobdispatcher's RetryStrategy (only the constant the app names).
package com.firebase.jobdispatcher;

public final class RetryStrategy {
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy();
}
