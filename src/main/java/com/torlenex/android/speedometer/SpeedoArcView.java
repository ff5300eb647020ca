/*
 * Draws a single stroked arc whose sweep is set from outside, for instance by ArcAngleAnimation.
 * It can mirror itself horizontally for HUD mode. setLayoutDimension sizes the arc's square bounds
 * and stroke according to which of two view ids the instance has.
 */
package com.torlenex.android.speedometer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class SpeedoArcView extends View {

	private float angle;
	private boolean hud = false;
	private float layoutDimension = 0;
	private RectF arcBounds;
	

	
	public SpeedoArcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		 paint.setColor(Color.BLUE);
	     paint.setAntiAlias(true);
	     paint.setStyle(Paint.Style.STROKE);
	     paint.setAlpha(180);
	     arcBounds = new RectF();
		
	}
	
	/**
	 * Field initialisers run before the constructor body, so paint already exists when the
	 * constructor styles it.
	 */
	public Paint paint = new Paint();

	  
	@Override
	public void onDraw(Canvas canvas) {

		// Scaling by -1 and shifting by the width maps x to width - x, a left-right mirror.
		if (hud) {
			Matrix matrix = new Matrix();
			matrix.postScale(-1, 1);
			matrix.postTranslate(getWidth(), 0);
			canvas.concat(matrix);
		}

	  
		super.onDraw(canvas);
		// The sweep starts at 160 degrees, measured clockwise from the 3 o'clock position.
		canvas.drawArc(arcBounds, 160, angle, false, paint);
		
	}
	
	/**
	 * For speedo_arc_view, a dimension of 400 gives an offset of 50, bounds from 50 to 350 and a
	 * stroke of 9. Other ids keep offset 0 and the current paint.
	 */
	public void setLayoutDimension(float dimension) {
		int offset = 0;
		layoutDimension = dimension;
		if (this.getId() ==  R.id.speedo_arc_view) {
			offset = (int) (dimension * 0.125);
			paint.setStrokeWidth(dimension * 0.0225f);
			paint.setColor(Color.BLUE);
		}
		else if (this.getId() ==  R.id.speedo_arc_view2) {
			offset = (int) (dimension * 0.374);
			paint.setStrokeWidth(dimension * 0.0105f);
			paint.setColor(getRandomColor());
		}
		
		arcBounds.left = offset;
		arcBounds.right = dimension - offset;
		arcBounds.top = offset;
		arcBounds.bottom = dimension - offset;
		invalidate();
		
	}
	
	public float getAngle() {
		return angle;
	}
	
    /**
     * Does not redraw by itself; the caller must trigger a new pass.
     */
    public void setAngle(float ang) {
        angle = ang;
	 }
    
    public void setHud(boolean hud) {
    	this.hud = hud;
    }
    
    public int getRandomColor() {
        int[] colors = { Color.RED, 0xD5B8B800, Color.GREEN, Color.BLUE, 0xFFFF7400 };
        int variant = new Random().nextInt(5);
        return colors[variant];
    }
}
