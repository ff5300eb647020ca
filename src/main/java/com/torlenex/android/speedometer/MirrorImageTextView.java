/*
 * Because draw itself is overridden, the whole text view, background included, renders flipped
 * left to right: scaling x by -1 and then shifting by the width sends x to width minus x.
 */
package com.torlenex.android.speedometer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.TextView;

public class MirrorImageTextView extends TextView {
    private Context context;

public MirrorImageTextView(Context context, AttributeSet attrs) {
super(context, attrs);
this.context = context;
}

    public void draw (Canvas canvas) {


        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
           matrix.postTranslate(getWidth(), 0);
           canvas.concat(matrix);

        super.draw(canvas);

    }
}
