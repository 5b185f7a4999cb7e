/*
 * Shows the splash icon as the view's background, sized to the full offered width. Every
 * constructor installs the same drawable. onMeasure then derives the height from the drawable's
 * own aspect ratio, so the icon is never stretched.
 */
package com.torneto.mouseonscreen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class ImageViewCustom extends View {

    private final Drawable backgroundDrawable;

	public ImageViewCustom(Context context) {
		super(context);
        backgroundDrawable = context.getResources().getDrawable(R.drawable.splash_icon);
        setBackgroundDrawable(backgroundDrawable);
	}
	public ImageViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
		backgroundDrawable = context.getResources().getDrawable(R.drawable.splash_icon);
        setBackgroundDrawable(backgroundDrawable);
	}
	
	public ImageViewCustom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		backgroundDrawable = context.getResources().getDrawable(R.drawable.splash_icon);
        setBackgroundDrawable(backgroundDrawable);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
		// Multiplying before dividing keeps integer precision. Example: a 200x100 drawable at a
		// width of 600 gives 600 * 100 / 200 = 300.
		int height = desiredWidth * backgroundDrawable.getIntrinsicHeight() / backgroundDrawable.getIntrinsicWidth();
		
		setMeasuredDimension(desiredWidth, height);
	}
}
