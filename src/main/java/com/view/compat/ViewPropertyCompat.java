/*
 * Sets rotation, scale, translation, pivot and alpha on a View with one call per property, so
 * callers need not check which path the platform supports. Every setter has the same two-branch
 * shape, and LegacyViewProperties holds the plain View calls that the second branch uses.
 */
package com.view.compat;

import android.view.View;

import com.nineoldandroids.view.animation.AnimatorProxy;

/**
 * Static facade for the view transform properties. Each setter checks AnimatorProxy.NEEDS_PROXY
 * on every call. When it is set, the value goes to the proxy from wrap(view). Otherwise it is
 * written straight onto the View. Both paths pass the argument through unchanged.
 */
public final class ViewPropertyCompat {

    /**
     * Alpha runs from 0, fully transparent, to 1, fully opaque.
     */
    public static void setAlpha(final View view, float alpha) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(view).setAlpha(alpha);
        } else {
            LegacyViewProperties.setAlpha(view, alpha);
        }
    }

    /**
     * Pixels from the view's left edge; rotation and scale are applied around this point.
     */
    public static void setPivotX(final View view, float pivotX) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(view).setPivotX(pivotX);
        } else {
            LegacyViewProperties.setPivotX(view, pivotX);
        }
    }

    /**
     * Pixels from the view's top edge; rotation and scale are applied around this point.
     */
    public static void setPivotY(final View view, float pivotY) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(view).setPivotY(pivotY);
        } else {
            LegacyViewProperties.setPivotY(view, pivotY);
        }
    }

    /**
     * Degrees around the axis pointing out of the screen, with positive values turning clockwise.
     */
    public static void setRotation(final View view, float rotation) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(view).setRotation(rotation);
        } else {
            LegacyViewProperties.setRotation(view, rotation);
        }
    }

    /**
     * Degrees around the horizontal axis, tilting the view toward or away from the viewer.
     */
    public static void setRotationX(final View view, float rotationX) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(view).setRotationX(rotationX);
        } else {
            LegacyViewProperties.setRotationX(view, rotationX);
        }
    }

    /**
     * Degrees around the vertical axis.
     */
    public static void setRotationY(final View view, float rotationY) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(view).setRotationY(rotationY);
        } else {
            LegacyViewProperties.setRotationY(view, rotationY);
        }
    }

    /**
     * Factor along x around pivotX: 1 keeps the laid-out width and 2 doubles it.
     */
    public static void setScaleX(final View view, float scaleX) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(view).setScaleX(scaleX);
        } else {
            LegacyViewProperties.setScaleX(view, scaleX);
        }
    }

    /**
     * Factor along y around pivotY: 0.5 halves the laid-out height.
     */
    public static void setScaleY(final View view, float scaleY) {

        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(view).setScaleY(scaleY);
        } else {
            LegacyViewProperties.setScaleY(view, scaleY);
        }
    }

    /**
     * Pixels added to the view's laid-out left position; the layout itself is not redone.
     */
    public static void setTranslationX(final View view, float translationX) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(view).setTranslationX(translationX);
        } else {
            LegacyViewProperties.setTranslationX(view, translationX);
        }
    }

    /**
     * Pixels added to the view's laid-out top position.
     */
    public static void setTranslationY(final View view, float translationY) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(view).setTranslationY(translationY);
        } else {
            LegacyViewProperties.setTranslationY(view, translationY);
        }
    }


    /**
     * Direct platform path. It is used only when AnimatorProxy.NEEDS_PROXY is false.
     */
    private final static class LegacyViewProperties {

        static void setAlpha(final View view, float alpha) {
            view.setAlpha(alpha);
        }

        static void setPivotX(final View view, float pivotX) {
            view.setPivotX(pivotX);
        }

        static void setPivotY(final View view, float pivotY) {
            view.setPivotY(pivotY);
        }

        static void setRotation(final View view, float rotation) {
            view.setRotation(rotation);
        }

        static void setRotationX(final View view, float rotationX) {
            view.setRotationX(rotationX);
        }

        static void setRotationY(final View view, float rotationY) {
            view.setRotationY(rotationY);
        }

        static void setScaleX(final View view, float scaleX) {
            view.setScaleX(scaleX);
        }

        static void setScaleY(final View view, float scaleY) {
            view.setScaleY(scaleY);
        }

        static void setTranslationX(final View view, float translationX) {
            view.setTranslationX(translationX);
        }

        static void setTranslationY(final View view, float translationY) {
            view.setTranslationY(translationY);
        }

    }
}
