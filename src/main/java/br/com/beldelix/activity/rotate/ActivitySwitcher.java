/*
 * Plays a quarter-turn flip on a view. animationIn turns it from -90 to 0 degrees, and
 * animationOut turns it from 0 to 90 degrees and then tells the listener. Both go through
 * animationRotate, which builds a Rotate3dAnimation. That class is an Animation whose
 * applyTransformation computes each frame's matrix with a Camera. Fill-after keeps the last frame,
 * so after the out turn the view stays edge-on at 90 degrees.
 */
package br.com.beldelix.activity.rotate;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a screen's view in and out around its vertical axis, centred on the display.
 */
public class ActivitySwitcher {

	private final static int DURATION = 300;
	/**
	 * Camera depth at 90 degrees. The push-back grows linearly with the angle, so 45 degrees gives
	 * 200 and 0 degrees gives none.
	 */
	private final static float DEPTH = 400.0f;

	public interface AnimationFinishedListener {
		/**
		 * Called when the out animation ends.
		 */
		void onAnimationFinished();
	}

	public static void animationIn(View container, WindowManager windowManager) {
		animationRotate(container, windowManager, -90, 0, null);
	}

	public static void animationOut(View container, WindowManager windowManager, AnimationFinishedListener listener) {
		animationRotate(container, windowManager, 0, 90, listener);
	}

	private static void animationRotate(View container, WindowManager windowManager, float fromDegrees, float toDegrees, final AnimationFinishedListener listener) {
		// With no view there is nothing to animate, but the listener is still called at once, so
		// the caller's next step never waits on an animation.
		if (container == null) {
			if (listener != null) {
				listener.onAnimationFinished();
			}
			return;
		}
		Display display = windowManager.getDefaultDisplay();
		// The pivot is the display's centre, not the view's. A 1080x1920 display gives centerX 540
		// and centerY 960, which is the view's centre only when the view fills the screen.
		Rotate3dAnimation rotation = new Rotate3dAnimation(fromDegrees, toDegrees, display.getWidth() / 2.0f, display.getHeight() / 2.0f);
		rotation.setDuration(DURATION);
		// Keeps the last frame after the end, so an out turn leaves the view edge-on instead of
		// snapping back.
		rotation.setFillAfter(true);
		// Starts slow and speeds up toward the end of the 300 ms.
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				if (listener != null) {
					listener.onAnimationFinished();
				}
			}
		});
		container.startAnimation(rotation);
	}

	/**
	 * Rotates the view around the Y axis through the given centre, pushed back in depth halfway.
	 */
	private static class Rotate3dAnimation extends Animation {
		private final float fromDegrees;
		private final float toDegrees;
		private final float centerX;
		private final float centerY;
		private Camera camera;

		public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY) {
			this.fromDegrees = fromDegrees;
			this.toDegrees = toDegrees;
			this.centerX = centerX;
			this.centerY = centerY;
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			// The Camera is created here when the animation is initialised, and
			// applyTransformation relies on it being set.
			camera = new Camera();
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// The angle is interpolated linearly. For an in turn (-90 to 0) at interpolatedTime
			// 0.5, degrees is -45.
			float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
			Matrix matrix = t.getMatrix();

			// save and restore bracket the translate and rotate so the Camera's state does not
			// pile up from frame to frame.
			camera.save();
			camera.translate(0.0f, 0.0f, DEPTH * Math.abs(degrees) / 90.0f);
			camera.rotateY(degrees);
			camera.getMatrix(matrix);
			camera.restore();

			// The Camera rotates about the origin. Moving the centre to the origin first and back
			// afterwards makes the turn happen about (centerX, centerY).
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}
}
