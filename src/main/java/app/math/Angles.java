package app.math;

/**
 * Angle conversion constant.
 */
public class Angles {
    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);
}
