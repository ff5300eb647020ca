/*
 * Draws its image flipped left to right: the canvas is scaled by -1 on x and shifted by the view
 * width, so a point at x lands at width minus x before ImageView draws.
 */
package com.torlenex.android.speedometer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MirrorImageImageView extends ImageView {
    private Context context;

public MirrorImageImageView(Context context, AttributeSet attrs) {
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
