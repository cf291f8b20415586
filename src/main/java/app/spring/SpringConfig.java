/*
 * Pairs a spring's tension and friction; DEFAULT uses tension 176 and friction 26.
 */
package app.spring;

public class SpringConfig {
    public double tension;
    public double friction;

    public SpringConfig(double tension, double friction) {
        this.tension = tension;
        this.friction = friction;
    }

    public static SpringConfig DEFAULT = new SpringConfig(88 * 2, 13 * 2);
}
