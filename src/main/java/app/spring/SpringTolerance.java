/*
 * Groups float velocity, endpoint and position limits; restDistance defaults to 2.2.
 */
package app.spring;

public class SpringTolerance {
    public float velocity;
    public float endpoint;

    public float position;
    public float minPosition = Float.MIN_VALUE;
    public float minVelocity = Float.MIN_VALUE;
    public float restDistance = 2.2f;
}
