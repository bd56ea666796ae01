package com.dranedor.visionboard;

import android.graphics.PointF;

/**
 * A 2D vector in view coordinates (y grows downwards).
 */
public class Vector2 extends PointF {

    public Vector2(float x, float y) {
        super(x, y);
    }

    /**
     * The signed angle in degrees, in (-180, 180], that turns a onto b. Positive turns clockwise
     * on screen, the direction of View.setRotation.
     */
    public static float getAngle(Vector2 a, Vector2 b) {
        double cross = a.x * b.y - a.y * b.x;
        double dot = a.x * b.x + a.y * b.y;
        float angle = (float) Math.toDegrees(Math.atan2(cross, dot));
        return angle == -180f ? 180f : angle;
    }
}
