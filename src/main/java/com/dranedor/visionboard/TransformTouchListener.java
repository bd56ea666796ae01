/*
 * Moves, scales and rotates the touched view by changing its translation, scale, rotation and
 * pivot, and counter-rotates the menu icon so it stays upright. Every event goes first to the
 * MultiTouchDetector, whose ScaleRotateListener applies two-finger changes. One-finger moves are
 * applied here only while no multi-touch gesture is in progress. A LongPressTimer started on each
 * first touch decides, on release, whether the press counts as a tap that toggles the menu and
 * border. Each ACTION_MOVE also sends a message to AppState.handler, so that handler must be set.
 */
package com.dranedor.visionboard;

import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * One finger drags the view, two fingers go to MultiTouchDetector for scale and rotation, and a
 * short press toggles menuIcon and the border.
 */
public class TransformTouchListener implements View.OnTouchListener {

	/**
	 * If translateEnabled is false, onTouch returns right after the detector, so dragging, tap
	 * toggling and release callbacks are all skipped. The scale and rotate flags turn those parts
	 * of the two-finger transform into no-ops.
	 */
	public boolean rotateEnabled = true;
	public boolean translateEnabled = true;
	public boolean scaleEnabled = true;
	/**
	 * Clamp bounds for the view's scale, applied on every two-finger update.
	 */
	public float minScale = 0.1f;
	public float maxScale = 6.0f;

	/**
	 * Id of the pointer that drives one-finger drags; -1 while no finger is tracked.
	 */
	private int activePointerId = -1;

	private TouchCallback callback;
    private OnToggleListener toggleListener;
	private ImageView menuIcon;

	private CountDownTimer longPressTimer;
	private float downX;
	private float downY;
	/**
	 * Ticks counted by the running timer; two or more means the press was held too long to toggle.
	 */
	private int longPressTicks;

	@SuppressWarnings("WeakerAccess")
	public TransformTouchListener(ImageView menuIcon) {
		this.menuIcon = menuIcon;
	}

	private MultiTouchDetector gestureDetector = new MultiTouchDetector(new ScaleRotateListener());

	private class ScaleRotateListener extends MultiTouchDetector.MultiTouchListener {
		private float startX;
		private float startY;

		private Vector2 lastVec = new Vector2(0, 0);

		@Override
		public boolean onGestureBegin(View view, MultiTouchDetector detector) {
			// The starting focus is used for the whole gesture, both as the pivot and as the
			// origin that translation is measured from.
			startX = detector.getFocusX();
			startY = detector.getFocusY();
			// lastVec is set only here, so each update's angle is measured against the span at the
			// start of the gesture.
			lastVec.set(detector.getCurrentSpanVector());
			return true;
		}

		@Override
		public boolean onGestureUpdate(View view, MultiTouchDetector detector) {
			Transform mt = new Transform();
			mt.scale = scaleEnabled ? detector.getScaleFactor() : 1.0f;
			mt.rotation = rotateEnabled ? Vector2.getAngle(lastVec, detector.getCurrentSpanVector()) : 0.0f;
			mt.translateX = (translateEnabled ? (detector.getFocusX() - startX) : 0.0f);
			mt.translateY = (translateEnabled ? (detector.getFocusY() - startY) : 0.0f);

			mt.pivotX = startX;
			mt.pivotY = startY;

			mt.minScale = minScale;
			mt.maxScale = maxScale;
			applyTransform(view, mt);
			return false;
		}
	}

	/**
	 * Makes a single wrap: 190 becomes -170, -200 becomes 160, and exactly 180 stays 180.
	 */
	private float normalizeAngle(float angle) {
		if (angle > 180) {
			angle -= 360;
		} else if (angle < -180) {
			angle += 360;
		}
		return angle;
	}

	private class Transform {
		public float rotation;
		public float translateY;
		public float translateX;
		public float scale;
		public float minScale;
		public float maxScale;
		public float pivotX;
		public float pivotY;

	}

	/**
	 * The delta comes from event coordinates local to the view. mapVectors turns it into parent
	 * space through the view's matrix, so on a view rotated 90 degrees a horizontal finger move
	 * still moves the view with the finger, with scale taken into account.
	 */
	private void translateView(View view, float dx, float dy) {
		// to protect during rotate/scale
		float[] deltaVector = { dx, dy };
		view.getMatrix().mapVectors(deltaVector);
		view.setTranslationX(view.getTranslationX() + deltaVector[0]);
		view.setTranslationY(view.getTranslationY() + deltaVector[1]);
	}

	private void applyTransform(View view, Transform transform) {
		setPivotKeepPosition(view, transform.pivotX, transform.pivotY);
		translateView(view, transform.translateX, transform.translateY);
		// Clamped after multiplying: at scale 5 with a factor of 1.5, the product 7.5 is cut to
		// the maxScale of 6.0.
		float newScale = Math.max(transform.minScale, Math.min(transform.maxScale, view.getScaleX() * transform.scale));
		view.setScaleX(newScale);
		view.setScaleY(newScale);

		float newRotation = normalizeAngle(view.getRotation() + transform.rotation);
		view.setRotation(newRotation);
		// Negating the view's rotation keeps the icon level on screen; for example, a view at 30
		// degrees puts the icon at -30.
		menuIcon.setRotation(-newRotation);

	}

 	/**
 	 * Changing only the pivot would make a rotated or scaled view jump. Mapping the local origin
 	 * before and after the change and subtracting the drift from the translation keeps the view
 	 * where it was on screen.
 	 */
 	private void setPivotKeepPosition(View v, float pivotX, float pivotY) {
		if (v.getPivotX() == pivotX && v.getPivotY() == pivotY) {
			return;
		}

		// check current point location before pivot change
		float[] pos = { 0f, 0f };
		v.getMatrix().mapPoints(pos);
		v.setPivotX(pivotX);
		v.setPivotY(pivotY);

		// check again & set translation to cancel the pivot change
		float[] pos2 = { 0f, 0f };
		v.getMatrix().mapPoints(pos2);
		float deltaTranslateX = pos2[0] - pos[0];
		float deltaTranslateY = pos2[1] - pos[1];

		v.setTranslationX(v.getTranslationX() - deltaTranslateX);
		v.setTranslationY(v.getTranslationY() - deltaTranslateY);
	}
	 
	public interface OnToggleListener {
		void onBorderToggled(boolean hide);
	}

	public void setToggleListener(OnToggleListener listener) {
		this.toggleListener = listener;
	}
	 
	public void setCallback(TouchCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector sees every event first, even when translateEnabled is false.
		gestureDetector.onTouchEvent(v, event);
		if (!translateEnabled) {
			return true;
		}
		int action = event.getAction();

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			downX = event.getX();
			downY = event.getY();
			activePointerId = event.getPointerId(0);
			// A 500 ms timer ticking every 150 ms, created anew for each first finger and
			// replacing the previous reference.
			longPressTimer = new LongPressTimer(500, 150);
			longPressTimer.start();
			break;
		}
		case MotionEvent.ACTION_POINTER_DOWN: {
			break;
		}
		case MotionEvent.ACTION_POINTER_UP: {
			try {
				// Calling onFinish directly runs the tap check at this moment, and cancel stops
				// the timer from running that check again when its time ends.
				longPressTimer.onFinish();
				longPressTimer.cancel();
				// Not reset here: after a long pinch the last finger's release must not toggle.
				// ACTION_UP resets it for the next press.
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// pointer index of the released finger
			int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			if (event.getPointerId(pointerIndex) == activePointerId) {

				// When the dragging finger lifts, the drag passes to the other of the first two
				// pointers and the down point is reset, so the next move does not jump.
				pointerIndex = (pointerIndex == 0) ? 1 : 0;
				downX = event.getX(pointerIndex);
				downY = event.getY(pointerIndex);

				activePointerId = event.getPointerId(pointerIndex);
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			// Sent on every move, including moves ignored further down.
			AppState.handler.sendEmptyMessage(0);
			int pointerIndex = event.findPointerIndex(activePointerId);
			// -1 when the tracked pointer is not in this event, for example after activePointerId
			// was reset.
			if (pointerIndex == -1) {
				break;
			}
			final float x = event.getX(pointerIndex);
			final float y = event.getY(pointerIndex);
			// touch drifting to avoid this
			if (gestureDetector.isInProgress()) {
				break;
			}

			translateView(v, x - downX, y - downY);

			break;
		}
		case MotionEvent.ACTION_UP:
			// Fires on every final release, whether the gesture was a drag, a pinch or a tap.
			if (callback != null) {
				callback.onTouchReleased();
			}
			activePointerId = -1;
			try {
				// A press released before two ticks toggles here; a longer hold makes onFinish
				// return early.
				longPressTimer.onFinish();
				longPressTimer.cancel();
				longPressTicks = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_CANCEL: {
			activePointerId = -1;
			try {
				// A cancelled touch is no tap: nothing toggles.
				longPressTimer.cancel();
				longPressTicks = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		}
		return true;
	}

	/**
	 * onTick counts ticks. onFinish flips menuIcon visibility and tells toggleListener, which must
	 * be set.
	 */
	class LongPressTimer extends CountDownTimer {

		public LongPressTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

		}

		@Override
		public void onFinish() {
			// Also reached when the timer runs out on its own; by then enough ticks have counted
			// that it returns without toggling.
			if (longPressTicks >= 2) {
				return;
			}
			if (menuIcon.getVisibility() != View.INVISIBLE) {
				menuIcon.setVisibility(View.INVISIBLE);
				toggleListener.onBorderToggled(true);
			} else {
				menuIcon.setVisibility(View.VISIBLE);
				toggleListener.onBorderToggled(false);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Counts carry across timers until ACTION_UP or ACTION_CANCEL sets them back to zero.
			longPressTicks++;	
		}
	}
}
