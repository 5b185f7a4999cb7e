/*
 * Live wallpaper that fills the screen with one drawable resource. Each engine decodes the image
 * downsampled to roughly the surface size, scales it to the exact width and height, and draws it
 * at the origin. It does this whenever the surface size changes or the wallpaper becomes visible.
 * A lock keeps decoding and drawing from using the bitmap at the same time, and the bitmap is
 * dropped when the surface is destroyed.
 */
package com.torneto.mouseonscreen;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

@SuppressWarnings("ALL")
public class MouseWallpaperService extends WallpaperService {


    /**
     * Two passes: the first reads only the image bounds, and the second decodes pixels with the
     * sample size chosen from those bounds, so the full-size image is never held in memory.
     */
    private static Bitmap decodeSampled(Resources resources, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
        bmpOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, bmpOptions);
        bmpOptions.inSampleSize = calculateSampleSize(bmpOptions, reqWidth, reqHeight);
        bmpOptions.inJustDecodeBounds = false;

        return BitmapFactory.decodeResource(resources, resId, bmpOptions);
    }

    public static Bitmap decodeScaled(Resources resources, int resId, int reqWidth, int reqHeight) {
        Bitmap decodeBmp = decodeSampled(resources, resId, reqWidth, reqHeight);
        // The result is stretched to exactly reqWidth by reqHeight, so an image with a different
        // aspect ratio is distorted to fit.
        return Bitmap.createScaledBitmap(decodeBmp, reqWidth, reqHeight, true);
    }

    @Override
    public Engine onCreateEngine() {
        return new MouseEngine();
    }

    /**
     * Returns 1 when the image already fits. Otherwise it divides the shorter side by the matching
     * requested side and rounds: a 2000x1000 image for a 1000x400 request gives round(1000/400) =
     * 3.
     */
    private static int calculateSampleSize(BitmapFactory.Options bmpOptions, int reqWidth, int reqHeight) {
        final int height = bmpOptions.outHeight;
        final int width = bmpOptions.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    private class MouseEngine extends Engine {

        /**
         * Guards background so a draw never reads it while loadBackground is replacing it.
         */
        private Object lock = new Object();
        private int pendingResId;
        private Bitmap background;
        private int width;
        private int height;

        public MouseEngine() {
            super();
        }

        private void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;

            try {
                // lockCanvas can return null when the surface is not ready; then nothing is drawn,
                // and the finally block posts only a canvas that was actually obtained.
                canvas = holder.lockCanvas();

                synchronized (lock) {
                    if (canvas != null && background != null) {
                        canvas.drawBitmap(background, 0, 0, null);
                    }
                }

            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // The image is decoded again when there is no background or the size changed, and only
            // with positive sizes.
            if (width > 0 && height > 0 && (background == null || this.width != width || this.height != height)) {
                this.width = width;
                this.height = height;
                loadBackground(this.pendingResId);
            }
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            background = null;
            System.gc();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                draw();
            }
        }

        private void loadBackground(int resId) {
            synchronized (lock) {
                background = decodeScaled(getResources(), R.drawable.wall, width, height);
            }
            draw();
        }
    }
}
