/*
 * Estimates when a damped spring moving from startValue to endValue settles within epsilon of its
 * target. estimate clamps the config and stores displacement, velocity, mass, stiffness and
 * damping in fields. It then picks one of three closed-form Solution subclasses by comparing
 * damping squared with 4·mass·stiffness. Each subclass constructor computes its root at once (0 or
 * -1 when no usable time is found), reading the outer epsilon, restEpsilon, tension, stiffness and
 * mass, so those fields must be set before construction. findRoot fills solutionWindow before
 * every bisect call that reads it.
 */
package app.spring;

import android.content.Context;
import android.os.SystemClock;

import display.DisplayUtils;
import sdk.log.SdkLog;

import java.lang.ref.WeakReference;

public class SpringEstimator {

    /**
     * Frame interval picked from the refresh rate; the 17 samples always use 16 steps, so they
     * span the window exactly.
     */
    public float deltaTimeSec = 16f; // 60fps
    public float initialScale = 1.0f;
    public float epsilon = Float.MIN_VALUE;
    public float restEpsilon = Float.MIN_VALUE;
    public float startValue = 0.0f;
    public float endValue = 0.0f;
    public float initialVelocity = 0.0f;
    public float tension = 15.0f;
    public float stiffness = 800f;
    public float mass = 1.0f;
    public Solution solution;
    public WeakReference<Context> contextRef = null;

    /**
     * Starting tolerances are epsilon = |1.0 × 0.75| = 0.75 and restEpsilon = 0.75 × 62.5 =
     * 46.875. estimate overwrites both from its arguments.
     */
    public SpringEstimator(Context context) {
        contextRef = new WeakReference<>(context);
        epsilon = Math.abs(initialScale * 0.75f);
        restEpsilon = epsilon * 62.5f;
    }

    /**
     * Displacement is taken relative to endValue, so every solution decays toward 0: c0 = start −
     * end and c1 = velocity. The field tension gets the config's friction clamped to 1..99, and
     * stiffness gets the config's tension clamped to 1..999. With DEFAULT, k² = 676 < 4·1·176 =
     * 704, so the underdamped branch runs with omega = √28/2 ≈ 2.65 and decay = −13.
     */
    public void estimate(float startValue, float endValue, int velocity, SpringConfig springConfig, float epsilon, float restEpsilon) {
        SdkLog.debug("SpringEstimateUtils", "setMaxDeltaTimeSec");
        if (null == contextRef) {
            SdkLog.debug("SpringEstimateUtils", "null == mContextWeakReference");
        } else {
            Context context = contextRef.get();
            if (null == context) {
                SdkLog.debug("SpringEstimateUtils", "null == context");
            } else {
                int rate = DisplayUtils.getRefreshRate(context);
                // A rate not listed here leaves deltaTimeSec at its previous value, 16 on a fresh
                // instance.
                switch (rate) {
                    case 30:
                        deltaTimeSec = 33f;
                        break;
                    case 60:
                        deltaTimeSec = 16f;
                        break;
                    case 72:
                        deltaTimeSec = 14f;
                        break;
                    case 90:
                        deltaTimeSec = 11f;
                        break;
                    case 120:
                        deltaTimeSec = 8f;
                        break;
                    case 144:
                        deltaTimeSec = 7f;
                        break;
                    default:
                        break;
                }

                SdkLog.debug("SpringEstimateUtils", "DELTA_TIME_SEC=" + deltaTimeSec);
            }
        }

        mass = 1.0f;
        float adjustK = 1.0f;
        stiffness = Math.min(Math.max(adjustK, (float) springConfig.tension), 999);
        float adjustB = 1.0f;
        tension = Math.min(Math.max(adjustB, (float) springConfig.friction), 99);

        solution = null;
        this.endValue = endValue;
        this.startValue = startValue;
        initialVelocity = velocity;
        // epsilon is stored as an absolute value, but restEpsilon is stored as passed.
        this.epsilon = Math.abs(epsilon);
        this.restEpsilon = restEpsilon;
        float c0 = this.startValue - this.endValue;
        float c1 = this.initialVelocity;
        float k = this.tension;
        float m = this.mass;
        float b = this.stiffness;
        float r = k * k - 4 * m * b;

        // Float.compare gives 0 only on exact float equality, so any rounding difference sends the
        // case to the overdamped or underdamped branch.
        int result = Float.compare(k * k, 4 * m * b);
        SdkLog.debug("SpringEstimateUtils", "compare=" + result);

        Solution solution;

        if (result == 0) {
            // Critically Damped
            float critically_a = -k / (2 * m);
            float critically_b = c1 - critically_a * c0;
            solution = new CriticallyDampedSolution(c0, critically_b, critically_a);
        } else if (result > 0) {
            // Overdamped
            float over_a = (float) ((-k - Math.sqrt(r)) / (2 * m));
            float over_b = (float) ((-k + Math.sqrt(r)) / (2 * m));
            float over_s = (c1 - over_a * c0) / (over_b - over_a);
            float over_c1 = c0 - over_s;
            float over_c2 = over_s;
            solution = new OverdampedSolution(over_c1, over_c2, over_a, over_b);
        } else {
            // UnderDamped
            float under_a = (float) (Math.sqrt((double) (4 * m * b) - (k * k)) / (m * 2));
            float under_b = -k / (m * 2);
            float under_c1 = c0;
            float under_c2 = (c1 - under_b * c0) / under_a;
            solution = new UnderdampedSolution(under_c1, under_c2, under_a, under_b);
        }
        this.solution = solution;

        SystemClock.elapsedRealtime();
    }

    /**
     * Callers here pass epsilon 0, so isLess and isGreater reduce to strict < and >.
     */
    public boolean isLess(float a, float b, float epsilon) {
        return a < b - epsilon;
    }

    public boolean isGreater(float a, float b, float epsilon) {
        return a > b - epsilon;
    }

    /**
     * As an inner class it reads the enclosing estimator's epsilon, and its subclasses also read
     * tension, stiffness, mass and restEpsilon. value and derivative hold the last computed
     * results.
     */
    public abstract class Solution {
        public abstract float valueAt(float t);

        public abstract float derivativeAt(float t);

        public abstract float getRoot();

        public float derivative = 0.0f;
        public float root = 0.0f;
        public float value = 0.0f;
        public float[] solutionWindow = new float[17];

        /**
         * Samples 17 points, finds the first interval crossing the ±epsilon band, interpolates the
         * crossing with bisect, and narrows while that estimate stays inside the band. It then
         * polishes the result with Newton steps. Returns start if no interval crosses, and -1 if
         * Newton needs more than 999 steps.
         */
        public float findRoot(float start, float end) {
            float step = (end - start) / 16f;
            float threshold = epsilon;
            for (int i = 0; i < 17; i++) {
                this.solutionWindow[i] = this.valueAt(i * step + start);
            }

            // look for a sample interval where the value crosses +epsilon or -epsilon
            boolean found = false;
            for (int i = 1; i < 17; i++) {
                float previous = this.solutionWindow[i - 1];
                float current = this.solutionWindow[i];
                // A negative product puts the two samples on opposite sides of the threshold.
                // +epsilon is tested before −epsilon in each interval.
                if ((current - epsilon) * (previous - epsilon) < 0.0F) {
                    threshold = epsilon;
                    found = true;
                    break;
                }

                if ((current + epsilon) * (previous + epsilon) < 0.0F) {
                    threshold = -epsilon;
                    found = true;
                    break;
                }
            }
            if (!found) {
                return start;
            }

            // narrow the window while the value stays inside epsilon
            float next = this.bisect(threshold, start, end);
            while (true) {
                float previousEnd = end;
                end = next;
                // Narrowing stops once the bisected point leaves the band or the window shrinks by
                // less than 0.0625, which bounds the loop.
                if (!(Math.abs(this.valueAt(end)) < epsilon) || !(previousEnd - end >= 0.0625F)) {
                    break;
                }

                float narrowStep = (end - start) / 16f;
                for (int i = 0; i < 17; i++) {
                    this.solutionWindow[i] = this.valueAt(i * narrowStep + start);
                }
                next = this.bisect(threshold, start, end);
            }

            // refine with Newton's method
            float v = this.valueAt(end);
            float dv = this.derivativeAt(end);
            float iterations = 0.0F;
            while (!(Math.abs(v) <= epsilon)) {
                float nextIterations = 1.0F + iterations;
                // After 999 steps iterations becomes 1000, which the final test turns into -1.
                if (iterations >= 999.0F) {
                    iterations = nextIterations;
                    break;
                }
                end -= v / dv;
                v = this.valueAt(end);
                dv = this.derivativeAt(end);
                iterations = nextIterations;
            }

            return !(iterations <= 999.0F) ? -1.0F : end;
        }

        /**
         * Expects solutionWindow to hold 17 samples of [start, end]. The slope at the midpoint
         * sets the direction, and the first sample reaching target is interpolated against its
         * predecessor. Example, increasing, samples 0.5 and 1.5 at i = 4 and 5 with target 1.0:
         * index = 0.5/1 + 4 = 4.5, giving start + 4.5·step. If no sample reaches target, end is
         * returned.
         */
        public final float bisect(float target, float start, float end) {
            float step = (end - start) / 16f;
            SdkLog.debug("SpringEstimateUtils", "delta=" + step);
            boolean increasing;
            if (this.derivativeAt((end + start) / 2.0F) > 0.0F) {
                increasing = true;
            } else {
                increasing = false;
            }

            for (int i = 1; i < 17; ++i) {
                float current = this.solutionWindow[i];
                float previous = this.solutionWindow[i - 1];
                float diff = current - previous;
                if (increasing && !(current < target)) {
                    float index = (float) (i - 1);
                    // In a flat interval, diff is 0, so the earlier sample's index is used instead
                    // of dividing.
                    if (diff != 0.0f) {
                        index = (target - previous) / diff + (float) (i - 1);
                    }

                    return index * step + start;
                }

                if (!increasing && !(current > target)) {
                    if (diff != 0.0f) {
                        return start + ((float) i - (current - target) / diff) * step;
                    }

                    return start + ((float) (i - 1) * step);
                }
            }

            return end;
        }
    }

    private class UnderdampedSolution extends Solution {
        public float first;
        public float second;
        public float omega;
        public float decay;

        public UnderdampedSolution(float c1, float c2, float omega, float decay) {
            this.first = c1;
            this.second = c2;
            this.omega = omega;
            this.decay = decay;
            SdkLog.debug("SpringEstimateUtils", "Solution3 doEstimateDuration");

            float k = tension;
            // dampRatio is ζ = k/(2√(m·stiffness)), so wi = w0·√(1 − ζ²) equals omega and
            // deltaTime = π/wi is half a period.
            float dampRatio = (float) Math.sqrt((k * k) / (4 * mass * stiffness));
            float w0 = (float) Math.sqrt(stiffness / mass);
            float wi = (float) Math.sqrt(1 - dampRatio * dampRatio) * w0;
            float deltaTime = (float) Math.PI / wi;
            // With no displacement and no velocity, c1 and c2 are 0, 0/0 gives a NaN phase, and
            // the root becomes 0.
            float initialPhase = (float) Math.atan(c2/c1);

            if (Float.isNaN(initialPhase)){
                root = 0.0f;
            } else {
                // c1·cos ωt + c2·sin ωt is a cosine shifted by initialPhase, so tx0 is its first
                // zero, where the displacement crosses the target. vs is the first time the
                // velocity is zero, a displacement peak.
                float tx0 = ((float) Math.acos(0) + initialPhase) % (float) Math.PI / omega;
                float tx = tx0;
                float dtot = 0;
                float vs = ((float) Math.acos(0) + (float) Math.atan(wi / (dampRatio * w0)) + initialPhase) % (float) Math.PI / wi;
                SdkLog.debug("SpringEstimateUtils", "tx0=" + tx0 + " , ti=" + vs);
                float v = derivativeAt(tx);
                int n = 0;
                // step forward half a period until the velocity falls within restEpsilon
                while (!(Math.abs(v) <= restEpsilon)) {
                    if (n >= 999) {
                        n++;
                        break;
                    }
                    n++;
                    tx = tx + deltaTime;
                    v = derivativeAt(tx);
                    dtot = dtot + deltaTime;
                    vs = vs + deltaTime;
                }
                float res_ = -1;
                if (n < 999) {
                    // If the peak lies between dtot and the zero crossing, findRoot searches the
                    // half period after the peak. If the crossing comes first, it searches the
                    // half period before it, clamped at 0. Any other order, or reaching the step
                    // limit, leaves root at -1.
                    if (dtot <= vs && vs < tx || dtot == tx) {
                        res_ = findRoot(vs, vs + deltaTime);
                        SdkLog.debug("SpringEstimateUtils", "res=" + res_);
                    } else if (dtot < tx && tx < vs) {
                        res_ = findRoot(Math.max(0, vs - deltaTime), vs);
                    }
                }
                root = res_;
            }
        }

        @Override
        public float valueAt(float t) {
            // Math.pow(e, x) gives e^x, so value is e^{decay·t}(first·cos ωt + second·sin ωt).
            float exp = (float) Math.pow(2.718281828459045, (double) (this.decay * t));
            float cosPart = this.first * (float) Math.cos((double) (this.omega * t));
            this.value = (this.second * (float) Math.sin((double) (this.omega * t)) + cosPart) * exp;
            return this.value;
        }

        @Override
        public float derivativeAt(float t) {
            float exp = (float) Math.pow(2.718281828459045, (double) (this.decay * t));
            float cos = (float) Math.cos((double) (this.omega * t));
            float sin = (float) Math.sin((double) (this.omega * t));
            // Product rule: the value times decay, plus e^{decay·t} times the derivative of the
            // trigonometric part.
            this.derivative = (this.first * cos + this.second * sin) * (this.decay * exp) + (this.second * this.omega * cos - this.omega * this.first * sin) * exp;
            return this.derivative;
        }

        @Override
        public float getRoot() {
            return this.root;
        }
    }

    private class OverdampedSolution extends Solution {
        public float first;
        public float second;
        public float rate1;
        public float rate2;

        public OverdampedSolution(float c1, float c2, float r1, float r2) {
            this.first = c1;
            this.second = c2;
            this.rate1 = r1;
            this.rate2 = r2;
            SdkLog.debug("SpringEstimateUtils", "Solution2 c1=" + first + " , c2=" + second + " , r1=" + rate1 + " , r2=" + rate2);

            SdkLog.debug("SpringEstimateUtils", "Solution2 doEstimateDuration");

            // t0 zeroes the second derivative C1·r1²·e^{r1 t} + C2·r2²·e^{r2 t}. That inflection,
            // where the speed peaks, seeds the Newton search.
            float t0 = ((float) Math.log(Math.abs(first * r1 * r1)) - (float) Math.log(Math.abs(-second * r2 * r2))) / (r2 - r1);
            int n = 0;
            // the log may produce NaN or negative values
            if (!(t0 < 0) && !Float.isInfinite(t0) && !Float.isNaN(t0)) {
                float v = valueAt(t0);
                int halvings = 0;
                // While the value at t0 is inside the band, t0 is halved toward 0 so Newton starts
                // outside the band. After 999 halvings, t0 becomes the root.
                while (isLess(Math.abs(v), epsilon, 0)) {
                    halvings++;
                    if (halvings > 999) {
                        break;
                    }
                    t0 = (t0 + 0) / 2f;
                    v = valueAt(t0);
                }
                if (halvings > 999) {
                    root = t0;
                    return;
                }
            } else {
                t0 = 0;
            }

            // Newton steps t ← t − x/x' run until |x| ≤ epsilon. A negative, NaN or infinite step
            // makes the root 0, and more than 999 steps make it -1.
            while (true) {
                float v = valueAt(t0);
                float dv = derivativeAt(t0);
                if (isGreater(Math.abs(v), epsilon, 0)) {
                    n++;
                    if (n <= 999) {
                        t0 -= v / dv;
                        if (!(t0 < 0) && !Float.isNaN(t0) && !Float.isInfinite(t0)) {
                            continue;
                        }
                        root = 0;
                        return;
                    }
                }
                if (n > 999) {
                    t0 = -1;
                }
                break;
            }
            root = t0;
        }

        @Override
        public float valueAt(float t) {
            value = first * (float) Math.pow(2.718281828459045, (double) (rate1 * t)) + second * (float) Math.pow(2.718281828459045, (double) (rate2 * t));
            return value;
        }

        @Override
        public float derivativeAt(float t) {
            derivative = first * rate1 * (float) Math.pow(2.718281828459045, (double) (rate1 * t)) + second * rate2 * (float) Math.pow(2.718281828459045, (double) (rate2 * t));
            return derivative;
        }

        @Override
        public float getRoot() {
            return root;
        }
    }

    private class CriticallyDampedSolution extends Solution {
        public float first;
        public float second;
        public float rate;

        public CriticallyDampedSolution(float c1, float c2, float r) {
            this.first = c1;
            this.second = c2;
            this.rate = r;

            SdkLog.debug("SpringEstimateUtils", "Solution3 c1=" + first + " , c2=" + second + " , r=" + rate);

            // Zeroing the second derivative of e^{rt}(c2·t + c1) gives t = −(c1 + 2c2/r)/c2.
            // Example: c1 = 1, c2 = 10, r = −10 gives t0 = −(1 − 2)/10 = 0.1. The halving and
            // Newton search below follow the overdamped case.
            float t0 = -(first + (2 * second) / rate) / second;
            int n = 0;

            if (!(t0 < 0) && !Float.isInfinite(t0) && !Float.isNaN(t0)) {
                float v = valueAt(t0);
                int halvings = 0;
                while (isLess(Math.abs(v), epsilon, 0)) {
                    halvings++;
                    if (halvings > 999) {
                        break;
                    }
                    t0 = (t0 + 0) / 2f;
                    v = valueAt(t0);
                }
                if (halvings > 999) {
                    root = t0;
                    return;
                }
            } else {
                t0 = 0;
            }

            while (true) {
                float v = valueAt(t0);
                float dv = derivativeAt(t0);
                if (isGreater(Math.abs(v), epsilon, 0)) {
                    n++;
                    if (n <= 999) {
                        t0 -= v / dv;
                        if (!(t0 < 0) && !Float.isNaN(t0) && !Float.isInfinite(t0)) {
                            continue;
                        }
                        root = 0;
                        return;
                    }
                }
                if (n > 999) {
                    root = -1;
                    return;
                }
                break;
            }
            root = t0;
        }

        @Override
        public float valueAt(float t) {
            value = (float) (Math.pow(2.718281828459045, rate * t) * (second * t + first));
            return value;
        }

        @Override
        public float derivativeAt(float t) {
            // Product rule on e^{rt}(second·t + first).
            derivative = second * (float) Math.pow(2.718281828459045, rate * t) + (t * second + first) * rate * (float) Math.pow(2.718281828459045, rate * t);
            return derivative;
        }

        @Override
        public float getRoot() {
            return root;
        }
    }
}
