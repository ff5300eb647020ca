/*
 * Flips its canvas left to right before View.onDraw, with x scaled by -1 and shifted by the width;
 * the background is drawn before onDraw, so it stays unflipped.
 */
package com.torlenex.android.speedometer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

public class MirrorImageView extends View {
    private Context context;

public MirrorImageView(Context context, AttributeSet attrs) {
super(context, attrs);
this.context = context;
}

    public void onDraw (Canvas canvas) {
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
           matrix.postTranslate(getWidth(), 0);
           canvas.concat(matrix);
        super.onDraw(canvas);

     }
}
