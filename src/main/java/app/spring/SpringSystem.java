/*
 * Tracks a spring's position and velocity against a target value and reports whether it is at
 * rest. setMaxDeltaTime places the spring, clears velocity through reset, and picks a maximum time
 * step from the refresh rate using the context given to setContext. setEndValue moves the target,
 * and isAtRest checks velocity and distance against 0.005 thresholds. maxDeltaTimeSec and
 * instanceCount are static, so all instances share them.
 */
package app.spring;

import android.content.Context;

import display.DisplayUtils;
import sdk.log.SdkLog;

import java.lang.ref.WeakReference;

public class SpringSystem {
    public static int instanceCount = 0;
    public static double maxDeltaTimeSec = 0.064;

    public WeakReference<Context> contextRef = null;

    public static class SpringState {
        public double velocity;
        public double position;
    }

    public final SpringState currentState = new SpringState();
    public final SpringState restState = new SpringState();
    public final SpringState previousState = new SpringState();

    public SpringConfig springConfig;
    public boolean wasAtRest = true;
    public double positionThreshold = 0.005;
    public double velocityThreshold = 0.005;
    public boolean clampEnabled = true;
    public double overshootClamp = 0.0;
    public double endValue;
    public double currentValue;
    public boolean atRest;

    public SpringSystem() {
        // Builds the spring id (not stored).
        StringBuilder builder = new StringBuilder();
        builder.append("spring:").append(instanceCount++);

        setSpringConfig(SpringConfig.DEFAULT);
    }

    /**
     * Placement and reset happen before the context checks, so they apply even without a context.
     * A missing context or unlisted rate leaves the shared step unchanged, 0.064 at first.
     */
    public SpringSystem setMaxDeltaTime(double endValue) {
        this.endValue = endValue;
        this.currentState.position = endValue;
        reset();
        SdkLog.debug("ReboundSpring", "setMaxDeltaTimeSec");
        if (null == contextRef) {
            SdkLog.debug("ReboundSpring", "null == mContextWeakReference");
            return this;
        }
        Context context = contextRef.get();
        if (null == context) {
            SdkLog.debug("ReboundSpring", "null == context");
            return this;
        }
        int rate = DisplayUtils.getRefreshRate(context);
        switch (rate) {
            case 30:
                maxDeltaTimeSec = 0.125;
                break;
            case 60:
                maxDeltaTimeSec = 0.064;
                break;
            case 72:
                maxDeltaTimeSec = 0.052;
                break;
            case 90:
                maxDeltaTimeSec = 0.041;
                break;
            case 120:
                maxDeltaTimeSec = 0.032;
                break;
            case 144:
                maxDeltaTimeSec = 0.026;
                break;
            default:
                break;
        }

        SdkLog.debug("ReboundSpring", "MAX_DELTA_TIME_SEC=" + maxDeltaTimeSec);
        return this;
    }

    public SpringSystem setSpringConfig(SpringConfig springConfig) {
        if (springConfig == null) {
            throw new IllegalArgumentException("springConfig is required");
        }
        this.springConfig = springConfig;
        return this;
    }

    public void setContext(Context context) {
        SdkLog.debug("ReboundSpring", "setContext");
        // Held weakly, so the spring does not keep the context alive.
        contextRef = new WeakReference<>(context);
    }

    public boolean isAtRest() {
        // Velocity is compared with positionThreshold and distance with velocityThreshold; both
        // are 0.005 by default. A config with tension 0 passes on velocity alone.
        boolean speed = Math.abs(currentState.velocity) <= positionThreshold;
        boolean distance = getDistance(currentState) <= velocityThreshold;

        SdkLog.debug("ReboundSpring","SpeedThreshold ="+speed+" , DistanceThreshold ="+distance);
        SdkLog.debug("ReboundSpring","mCurrentState.velocity ="+Math.abs(currentState.velocity)+" , mCurrentDistance ="+getDistance(currentState));

        return speed && (distance || springConfig.tension == 0);
    }

    public SpringSystem reset() {
        // Setting currentValue to the position makes getDistance 0, so with velocity 0 isAtRest
        // returns true under the default thresholds.
        currentValue = currentState.position;
        previousState.position = currentState.position;
        currentState.velocity = 0;
        return this;
    }

    public final double getDistance(SpringState spring) {
        return Math.abs(currentValue - spring.position);
    }

    public SpringSystem setEndValue(double endValue) {
        // Example: after reset at position 5, setEndValue(5) returns early. setEndValue(8) makes
        // currentValue 8 and endValue 5, so getDistance reads 3 and isAtRest returns false.
        if(this.currentValue == endValue && isAtRest()) {
            return this;
        }
        this.endValue = currentState.position;
        this.currentValue = endValue;
        return this;
    }

    public SpringSystem setVelocity(double velocity) {
        if (velocity == currentState.velocity) {
            return this;
        }
        currentState.velocity = velocity;
        return this;
    }
}
