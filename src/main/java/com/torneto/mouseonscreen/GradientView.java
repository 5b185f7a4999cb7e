/*
 * Fills the whole view with a radial gradient from a start colour to an end colour. The colours,
 * the centre (as fractions of the view's size) and the radius scale come from layout attributes.
 * The shader is rebuilt in onMeasure from the size the parent offers, and onDraw only paints a
 * rectangle with the prepared paint.
 */
package com.torneto.mouseonscreen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

@SuppressWarnings("deprecation")
public class GradientView extends View {
	private final float radiusScale;
	private final float centerXRatio;
	private final float centerYRatio;

	private Paint paint;
	private int startColor;
	private int endColor;
	
	@SuppressWarnings("deprecation")
	public GradientView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RadialGradientView, 0, 0);
		startColor = array.getColor(R.styleable.RadialGradientView_startColor, 0xFFFF0000);
		endColor = array.getColor(R.styleable.RadialGradientView_endColor, 0xFF000000);

		radiusScale = array.getFloat(R.styleable.RadialGradientView_radiusScale, 1f);
		centerXRatio = array.getFloat(R.styleable.RadialGradientView_centerX, 0.5f);
		centerYRatio = array.getFloat(R.styleable.RadialGradientView_centerY, 0.5f);
		
		array.recycle();
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setDither(true);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// A gradient needs a positive radius, so a zero width (such as an unspecified pass) keeps
		// the shader as it was.
		if (width == 0) return;
		
		// Example: a width of 400 with the default ratios puts the centre at 200 and the radius at
		// 400. CLAMP keeps the end colour past the radius.
		RadialGradient shader = new RadialGradient(
				width * centerXRatio, 
				height * centerYRatio, 
				width * radiusScale, 
				new int[] {startColor, endColor }, null, Shader.TileMode.CLAMP);
		
		paint.setShader(shader);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
	}
	
	/**
	 * The new colour is stored only for the next shader built in onMeasure. The paint keeps its
	 * current shader until then.
	 */
	public void setEndColor(int endColor) {
		this.endColor = endColor;
	}


	public void setStartColor(int startColor) {
		this.startColor = startColor;
	}
	
}
