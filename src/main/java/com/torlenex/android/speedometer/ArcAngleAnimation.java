/*
 * Animates a SpeedoArcView's sweep angle from its current value to a target, updating the view on
 * each animation frame.
 */
package com.torlenex.android.speedometer;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ArcAngleAnimation extends Animation {

    private SpeedoArcView arcView;

    private float targetAngle;
    private float startAngle;

    public ArcAngleAnimation(SpeedoArcView arcView, float newAngle) {
        this.arcView = arcView;
        startAngle = arcView.getAngle();
        targetAngle = newAngle;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear blend between the two angles: from 0 to 180 at interpolatedTime 0.5 gives 90.
        float angle = startAngle + ((targetAngle - startAngle) * interpolatedTime);
        arcView.setAngle(angle);
        arcView.requestLayout();      
        
    }
}
