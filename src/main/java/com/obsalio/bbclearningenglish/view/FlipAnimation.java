package com.obsalio.bbclearningenglish.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Rotates about the view's vertical centre axis through 180 degrees, swapping which view is
 * visible halfway through.
 */
public final class FlipAnimation extends Animation {
    private Camera camera;

    private View fromView;
    private View toView;

    private boolean frontVisible = true;

    private float centerX;
    private float centerY;

    /**
     * Creates a 3D flip animation between two views.
     *
     * @param fromView First view in the animation sequence
     * @param toView Second view in the animation sequence
     */
    public FlipAnimation(View fromView, View toView) {
        this.fromView = fromView;
        this.toView = toView;

        setDuration(200);
        // The rotation is not kept after the end. Only the swapped visibility remains.
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Flips front to back
     */
    public final void reverse() {
        // This also reverses the rotation direction. frontVisible is never set back, so a second
        // call swaps the views but keeps this direction.
        frontVisible = false;
        View switchView = toView;
        toView = fromView;
        fromView = switchView;
    }

    @Override
    public final void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Integer division: a width of 101 gives centerX 50.
        centerX = (width / 2);
        centerY = (height / 2);
        camera = new Camera();
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation transformation) {

        // Angle around the y-axis of the rotation at the given time. It is
        // calculated both in radians and in the equivalent degrees.

        final double angleRadians = Math.PI * interpolatedTime;
        // This equals 180 * interpolatedTime, e.g. 0.25 gives 45 degrees.
        float angleDegrees = (float) (180.0 * angleRadians / Math.PI);

        // Once we reach the midpoint in the animation, we need to hide the
        // front view and show the back view.
        if (interpolatedTime >= 0.5f) {
            // The shift makes the incoming view turn from -90 to 0 rather than appearing mirrored.
            // For example, 0.75 gives 135 - 180 = -45.
            angleDegrees -= 180f;
            fromView.setVisibility(View.GONE);
            toView.setVisibility(View.VISIBLE);
        }
        if (frontVisible) {
            angleDegrees = -angleDegrees;
        }

        Matrix matrix = transformation.getMatrix();

        camera.save();
        camera.rotateY(angleDegrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Moves the pivot to the view centre, so the rotation turns about the view's middle.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
