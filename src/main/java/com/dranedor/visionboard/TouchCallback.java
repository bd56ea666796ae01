package com.dranedor.visionboard;

/**
 * Called by TransformTouchListener when the last finger leaves the view.
 */
public interface TouchCallback {
    void onTouchReleased();
}
