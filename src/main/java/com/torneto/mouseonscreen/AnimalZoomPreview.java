/*
 * Draws one bitmap scaled and centred in a view, for previewing how large the animal will look.
 * The constructor loads the bitmap named by a layout attribute and sets a default zoom at which
 * the bitmap's width matches the screen's longer side. setZoom and updatePreview apply a factor on
 * top of that default. The placement matrix is rebuilt whenever the zoom changes and after each
 * layout, because centring needs the view's real width and height.
 */
package com.torneto.mouseonscreen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import app.util.AppUtils;

public class AnimalZoomPreview extends View {
	float defaultZoom = 1f;
	float currentZoom = 1f;
	
	Bitmap bitmap;
	int bitmapWidth, bitmapHeight;
	int screenMaxSize;
	
	Matrix matrix; 
	
	public AnimalZoomPreview(Context context, AttributeSet attrs){    
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnimalZoomPreview, 0, 0);
		int bitmapId = a.getResourceId(R.styleable.AnimalZoomPreview_bitmap, -1);
		
		bitmap = BitmapFactory.decodeResource(getResources(), bitmapId);
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
	
		a.recycle();
		
		int[] screenSize = AppUtils.getScreenSize(context);		
		screenMaxSize = screenSize[0] > screenSize[1] ? screenSize[0] : screenSize[1];
		
    	matrix = new Matrix();
    	
    	// Example: a 1080x1920 screen and a 480-pixel-wide bitmap give 1920 / 480 = 4.0.
    	defaultZoom = (float) screenMaxSize / bitmapWidth;
    	currentZoom = defaultZoom;
    	Logger.log("AnimalZoomPreview: Default zoom="+defaultZoom);
	}

	
	public void setZoom(float zoom) {
		// The factor is relative to the default, so 0.5 with a default of 4.0 gives a current zoom
		// of 2.0.
		currentZoom = defaultZoom * zoom; 		
		updateMatrix();
		invalidate(); //request a re-draw
		
		Logger.log("AnimalZoomPreview: Set zoom="+zoom+" _currentZoom="+currentZoom);
	}


	/**
	 * Shows the animal of the given mouse view at the size that FieldSurfaceView draws for this
	 * size value. Both preview images have the same size, so defaultZoom still holds.
	 */
	public void updatePreview(int size, int mouseView) {
		// Any mouse view other than 0 uses the second image.
		int view = (mouseView == 0) ? 0 : 1;
		// previewView starts at -1, so the first call always decodes an image; later calls decode
		// only when the view changes.
		if (view != previewView) {
			previewView = view;
			bitmap = BitmapFactory.decodeResource(getResources(), FieldSurfaceView.PREVIEW_IMAGES[view]);
		}
		setZoom(FieldSurfaceView.zoomForSize(size));
	}

	/**
	 * Holds -1 until updatePreview has loaded an image.
	 */
	int previewView = -1;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Reserves twice the bitmap's height at the default zoom, so the image can grow to a
		// factor of 2 without leaving the view.
		int height = (int) (2 *defaultZoom * bitmapHeight);

		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}


	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// getWidth and getHeight are only valid once layout has run, so the centring offsets are
		// recomputed here.
		refreshMatrix();
	}
	
	public void refreshMatrix() {
		updateMatrix();		
	}


	private void updateMatrix() {
		int width = getWidth();
		int height = getHeight();

		float zoomW = bitmapWidth * currentZoom;
		float zoomH = bitmapHeight * currentZoom;

		Logger.log("Canvas=" + width + "x" + height + 
				" zoom=" + zoomW + "x" + zoomH + 
				" translate=" + (width - zoomW) / 2 
				+ "x" + (height - zoomH)/2);

		matrix.setScale(currentZoom, currentZoom);
		// Scaling comes first, then the scaled image is shifted by half the spare space on each
		// axis. Example: a 1080-wide view and 960 scaled pixels give an x offset of 60.
		matrix.postTranslate((width - zoomW) / 2, (height - zoomH)/2);
	}


	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.drawBitmap(bitmap, matrix, null);
	}
}
