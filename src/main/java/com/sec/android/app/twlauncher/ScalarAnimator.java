package com.sec.android.app.twlauncher;

import android.os.SystemClock;
import android.view.animation.Interpolator;

/**
 * Animates one float value from a start to a target over a duration, read back by time. Without
 * an interpolator the value moves linearly.
 */
public class ScalarAnimator {
    private static final int DEFAULT_DURATION = 300;

    private Interpolator mInterpolator;
    private int mDefaultDuration;
    private float mFrom;
    private float mTo;
    private long mStartTime;
    private int mDuration;

    public ScalarAnimator() {
        this(DEFAULT_DURATION, null);
    }

    public ScalarAnimator(int defaultDuration) {
        this(defaultDuration, null);
    }

    public ScalarAnimator(Interpolator interpolator) {
        this(DEFAULT_DURATION, interpolator);
    }

    public ScalarAnimator(int defaultDuration, Interpolator interpolator) {
        mDefaultDuration = defaultDuration;
        mInterpolator = interpolator;
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void setDefaultDuration(int duration) {
        mDefaultDuration = duration;
    }

    /**
     * Animates from the current value to the target over the default duration.
     */
    public void to(float target) {
        to(target, mDefaultDuration);
    }

    public void to(float target, int duration) {
        start(get(), target, duration);
    }

    public void start(float from, float to) {
        start(from, to, mDefaultDuration);
    }

    public void start(float from, float to, int duration) {
        mFrom = from;
        mTo = to;
        mDuration = duration;
        mStartTime = SystemClock.uptimeMillis();
    }

    /**
     * Keeps the current value and moves on to a new target, taking the given time from now.
     */
    public void extend(float to, int duration) {
        start(get(), to, duration);
    }

    /**
     * Stops at the current value; returns whether an animation was running.
     */
    public boolean abort() {
        boolean wasAnimating = isAnimating();
        mFrom = mTo = get();
        mDuration = 0;
        return wasAnimating;
    }

    public boolean isAnimating() {
        return SystemClock.uptimeMillis() < mStartTime + mDuration;
    }

    public float get() {
        return get(SystemClock.uptimeMillis());
    }

    public float get(long currentTime) {
        if (mDuration <= 0 || currentTime >= mStartTime + mDuration) {
            return mTo;
        }
        float t = Math.max(0f, (currentTime - mStartTime) / (float) mDuration);
        if (mInterpolator != null) {
            t = mInterpolator.getInterpolation(t);
        }
        return mFrom + (mTo - mFrom) * t;
    }

    /**
     * Distance still to go: the target less the current value.
     */
    public float getRemaining() {
        return mTo - get();
    }
}
