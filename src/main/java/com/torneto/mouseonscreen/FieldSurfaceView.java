package com.torneto.mouseonscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceView;

import java.util.Random;

/**
 * The overlay's transparent surface. After the delay the animal runs over the screen, one leg
 * after another, until stop() stops it. Frames run on the thread that inflated the view, which is
 * MouseService's overlay thread.
 */
public class FieldSurfaceView extends SurfaceView implements Runnable {
    /**
     * Art by mouse type: 0 top view, 1 side view. AnimalZoomPreview shows the matching wide
     * preview image, whose width (PREVIEW_WIDTH px, nodpi) stands for the longer screen side at
     * zoom 1.
     */
    static final int[] ANIMAL_IMAGES = new int[]{R.drawable.mouse_top, R.drawable.mouse_side};
    static final int[] PREVIEW_IMAGES = new int[]{R.drawable.zoom_top, R.drawable.zoom_side};
    private static final int PREVIEW_WIDTH = 384;
    private static final long FRAME_MS = 40;
    /**
     * Longer screen sides per second.
     */
    private static final float SPEED = 0.25f;

    private final Handler handler = new Handler();
    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int screenWidth, screenHeight, screenMaxSize;

    private long delayMs;
    private long startTime;
    private boolean sound;
    private int mouseEdge;
    private int mouseSize;
    private int mouseType;
    private boolean randomPath;

    private boolean running;
    boolean animalShown;
    private Bitmap animal;
    private MediaPlayer player;
    /**
     * The current leg, from (fromX, fromY) to (toX, toY); x and y is where the animal's centre is
     * now. Legs along an edge alternate direction.
     */
    float fromX, fromY, toX, toY, x, y;
    private long legStart, legDuration;
    private boolean backwards;

    public FieldSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenMaxSize = Math.max(screenWidth, screenHeight);
    }

    /**
     * Zoom of AnimalZoomPreview for a size from 0 to 100; at 2 the animal fills the preview's
     * height.
     */
    static float zoomForSize(int size) {
        return 0.25f + 1.75f * size / 100f;
    }

    /**
     * Sets the delay and starts the frames: index 0 shows the animal at once, 1 after ten seconds,
     * 2 after delayTime seconds.
     */
    public void start(int delayIndex, int delayTime) {
        delayMs = (delayIndex == 0 ? 0 : delayIndex == 1 ? 10 : delayTime) * 1000L;
        startTime = SystemClock.uptimeMillis();
        running = true;
        handler.removeCallbacks(this);
        handler.post(this);
    }

    /**
     * Stops the frames and the sound.
     */
    public void stop() {
        running = false;
        animalShown = false;
        handler.removeCallbacks(this);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    /**
     * Index into the mouse_edge array: 0 bottom, 1 top, 2 left, 3 right.
     */
    public void setMouseEdge(int mouseEdge) {
        this.mouseEdge = mouseEdge;
    }

    public void setMouseSize(int mouseSize) {
        this.mouseSize = mouseSize;
    }

    public void setMouseType(int mouseType) {
        this.mouseType = mouseType;
    }

    public void setRandomPath(boolean randomPath) {
        this.randomPath = randomPath;
    }

    @Override
    public void run() {
        if (!running) return;
        long now = SystemClock.uptimeMillis();
        if (!animalShown && now - startTime >= delayMs) showAnimal(now);
        if (animalShown) {
            if (now - legStart >= legDuration) nextLeg(now);
            float t = (float) (now - legStart) / legDuration;
            x = fromX + (toX - fromX) * t;
            y = fromY + (toY - fromY) * t;
        }
        drawFrame();
        handler.postDelayed(this, FRAME_MS);
    }

    private void showAnimal(long now) {
        Bitmap art = BitmapFactory.decodeResource(getResources(), ANIMAL_IMAGES[mouseType == 0 ? 0 : 1]);
        float scale = screenMaxSize * zoomForSize(mouseSize) / PREVIEW_WIDTH;
        animal = Bitmap.createScaledBitmap(art, Math.max(1, (int) (art.getWidth() * scale)),
                Math.max(1, (int) (art.getHeight() * scale)), true);
        animalShown = true;
        nextLeg(now);
        if (sound) {
            player = MediaPlayer.create(getContext(), R.raw.mouse_squeak);
            if (player != null) {
                player.setLooping(true);
                player.start();
            }
        }
    }

    /**
     * Top view: from a point just outside one side (a random side with randomPath, else the
     * bottom) across to the opposite side. Side view: along the chosen edge, from one end to the
     * other and back.
     */
    private void nextLeg(long now) {
        float out = Math.max(animal.getWidth(), animal.getHeight()) / 2f;
        if (mouseType == 0) {
            int side = randomPath ? random.nextInt(4) : 0;
            float[] from = pointOnSide(side, out, random.nextFloat());
            float[] to = pointOnSide(side ^ 1, out, random.nextFloat());
            fromX = from[0];
            fromY = from[1];
            toX = to[0];
            toY = to[1];
        } else {
            boolean horizontal = mouseEdge < 2;
            float inset = (horizontal ? animal.getHeight() : animal.getWidth()) / 2f;
            // The line along the chosen edge, and its two ends just outside the screen.
            float line = mouseEdge == 0 ? screenHeight - inset : mouseEdge == 3 ? screenWidth - inset : inset;
            float start = -out, end = (horizontal ? screenWidth : screenHeight) + out;
            if (backwards) {
                start = end;
                end = -out;
            }
            fromX = horizontal ? start : line;
            toX = horizontal ? end : line;
            fromY = horizontal ? line : start;
            toY = horizontal ? line : end;
            backwards = !backwards;
        }
        legStart = now;
        float distance = (float) Math.hypot(toX - fromX, toY - fromY);
        legDuration = Math.max(1, (long) (1000 * distance / (SPEED * screenMaxSize)));
    }

    /**
     * A point just outside side 0 bottom, 1 top, 2 left or 3 right, at the given fraction along it.
     */
    private float[] pointOnSide(int side, float out, float along) {
        switch (side) {
            case 0:
                return new float[]{along * screenWidth, screenHeight + out};
            case 1:
                return new float[]{along * screenWidth, -out};
            case 2:
                return new float[]{-out, along * screenHeight};
            default:
                return new float[]{screenWidth + out, along * screenHeight};
        }
    }

    private void drawFrame() {
        Canvas canvas = getHolder().lockCanvas();
        if (canvas == null) return;
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        if (animalShown) {
            double angle = Math.atan2(toY - fromY, toX - fromX);
            canvas.save();
            canvas.translate(x, y);
            // The top view art points up, the side view art faces right and is mirrored rather
            // than turned upside down when running left.
            canvas.rotate((float) Math.toDegrees(angle) + (mouseType == 0 ? 90 : 0));
            if (mouseType != 0 && Math.abs(angle) > Math.PI / 2) canvas.scale(1, -1);
            canvas.drawBitmap(animal, -animal.getWidth() / 2f, -animal.getHeight() / 2f, paint);
            canvas.restore();
        }
        getHolder().unlockCanvasAndPost(canvas);
    }
}
