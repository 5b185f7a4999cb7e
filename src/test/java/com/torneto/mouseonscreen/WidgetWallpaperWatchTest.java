/*
 * Checks four entry points outside the activities: WidgetProvider's update broadcast,
 * MouseWallpaperService's engine and bitmap sizing, WearMessageListenerService's answer to a watch
 * message, and the myApplication tracker. Reflection reaches the engine's drawing flag and the
 * private calculateSampleSize. LEGACY graphics lets drawn() read a text description of canvas
 * operations, which the wallpaper asserts match. The watch tests set Prefs and the overlay
 * permission first, then inspect the started service Intent, toasts and Prefs.isPressedStart.
 */
package com.torneto.mouseonscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.google.android.gms.wearable.MessageEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** The widget, live wallpaper, watch message and the application's tracker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // the legacy canvas records what was drawn
public class WidgetWallpaperWatchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void updateGivesEveryWidgetAClickThatOpensLoading() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager widgets = shadowOf(manager);
        ComponentName provider = new ComponentName(app, WidgetProvider.class);
        int[] ids = {7, 8};
        // Both ids are bound to the provider so that the manager keeps a view for each.
        for (int id : ids) widgets.bindAppWidgetId(id, provider);
        // setPackage aims the broadcast at this app so that its provider receives it, and
        // EXTRA_APPWIDGET_IDS names the widgets to update.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setPackage(app.getPackageName()).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : ids) {
            // Each widget's click must open LoadingActivity, so one started activity is taken per
            // id, in order.
            widgets.getViewFor(id).findViewById(R.id.iv_widget).performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(LoadingActivity.class.getName(), opened.getComponent().getClassName());
        }
    }

    @Test
    public void wallpaperDrawsWallScaledToSurfaceWhenVisible() throws Exception {
        WallpaperService.Engine engine =
                Robolectric.buildService(MouseWallpaperService.class).create().get().onCreateEngine();
        // The system allows drawing once it attaches the engine; Robolectric does not attach it.
        Field allowed = WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
        allowed.setAccessible(true);
        allowed.setBoolean(engine, true);
        SurfaceHolder holder = engine.getSurfaceHolder();

        // A width of 0 produces no drawing at all.
        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 0, 800);
        assertEquals("", drawn(holder)); // no decode without a positive size
        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 480, 800);
        assertTrue(drawn(holder).contains("drawable/wall scaled to 480 x 800"));
        // Hiding draws nothing, and showing again redraws at the same size without any surface
        // change.
        engine.onVisibilityChanged(false);
        assertEquals("", drawn(holder));
        engine.onVisibilityChanged(true);
        assertTrue(drawn(holder).contains("drawable/wall scaled to 480 x 800"));
        // A surface that comes back at the same size, or with one side changed, is drawn again.
        engine.onSurfaceDestroyed(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 480, 800);
        assertTrue(drawn(holder).contains("drawable/wall scaled to 480 x 800"));
        engine.onSurfaceDestroyed(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 480, 600);
        assertTrue(drawn(holder).contains("drawable/wall scaled to 480 x 600"));
    }

    /** What was drawn on the surface since the last call. */
    private static String drawn(SurfaceHolder holder) {
        // The canvas is locked and unlocked around each read so that the holder can be locked
        // again later.
        Canvas canvas = holder.lockCanvas();
        String drawn = shadowOf(canvas).getDescription();
        // The history is cleared so that the next call reports only new drawing.
        shadowOf(canvas).resetCanvasHistory();
        holder.unlockCanvasAndPost(canvas);
        return drawn;
    }

    @Test
    public void wallpaperSampleSizeFollowsTheShorterSideAndScalesExactly() throws Exception {
        // The method is private and static, so it is found by its exact parameter types and
        // invoked with a null target.
        Method sample = MouseWallpaperService.class.getDeclaredMethod(
                "calculateSampleSize", BitmapFactory.Options.class, int.class, int.class);
        sample.setAccessible(true);
        // For 2000 by 1000 into 500 by 500, the shorter side is the height, and 1000 against 500
        // gives 2.
        assertEquals(2, sample.invoke(null, bounds(2000, 1000), 500, 500)); // landscape: height
        // For 1000 by 2000 into 500 by 400, the shorter side is the width, and 1000 against 500
        // gives 2.
        assertEquals(2, sample.invoke(null, bounds(1000, 2000), 500, 400)); // portrait: width
        // A 90 by 160 source is already smaller than 480 by 800, so the result is 1.
        assertEquals(1, sample.invoke(null, bounds(90, 160), 480, 800)); // never enlarges
        // decodeScaled returns exactly the requested 30 by 100, whatever the source's proportions.
        Bitmap scaled = MouseWallpaperService.decodeScaled(app.getResources(), R.drawable.wall, 30, 100);
        assertEquals(30, scaled.getWidth());
        assertEquals(100, scaled.getHeight());
    }

    private static BitmapFactory.Options bounds(int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return options;
    }

    private WearMessageListenerService watchSends(String path, boolean overlaysAllowed) {
        // Fixes what Settings.canDrawOverlays reports before the service handles the message.
        ShadowSettings.setCanDrawOverlays(overlaysAllowed);
        WearMessageListenerService service =
                Robolectric.buildService(WearMessageListenerService.class).create().get();
        // Only the path matters here; the data is empty, the request id is 1 and the node is
        // "watch".
        service.onMessageReceived(new MessageEvent() {
            public byte[] getData() { return new byte[0]; }
            public String getPath() { return path; }
            public int getRequestId() { return 1; }
            public String getSourceNodeId() { return "watch"; }
        });
        return service;
    }

    @Test
    public void watchButtonStartsPrankWithStoredSettingsAtOnce() {
        Prefs.setTransparentIcon(app, true);
        Prefs.setEdge(app, 2);
        // The second argument selects the size: 0 ends up in bundle.mouse_size_top and 1 in
        // bundle.mouse_size, as asserted below.
        Prefs.setMouseSize(app, 55, 0);
        Prefs.setMouseSize(app, 70, 1);
        Prefs.setSound(app, false);
        Prefs.setMouseView(app, 1);
        Prefs.setPathRandom(app, false);
        watchSends("/button_pressed", true);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MouseService.class.getName(), started.getComponent().getClassName());
        Bundle b = started.getExtras();
        // The default of -1 would expose a missing extra. An index and time of 0 mean the prank
        // starts at once.
        assertEquals(0, b.getInt("bundle.delay.index", -1));
        assertEquals(0, b.getInt("bundle.delay.time", -1));
        assertTrue(b.getBoolean("bundle.transparent.icon"));
        assertEquals(2, b.getInt("bundle.mouse_edge"));
        assertEquals(55, b.getInt("bundle.mouse_size_top"));
        assertEquals(70, b.getInt("bundle.mouse_size"));
        // The default of true means a missing extra fails the check.
        assertFalse(b.getBoolean("bundle.mouse_sound", true));
        assertEquals(1, b.getInt("bundle.mouse_view"));
        assertFalse(b.getBoolean("bundle.mouse_random_path", true));
        assertTrue(Prefs.isPressedStart(app));
    }

    @Test
    public void watchStartsNothingWithoutOverlayPermissionOrForAnotherPath() {
        watchSends("/button_pressed", false);
        assertEquals(app.getString(R.string.wearable_run_info), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(Prefs.isPressedStart(app));

        // The reset means the following toast check sees only what the second message produced.
        ShadowToast.reset();
        watchSends("/other", true);
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(ShadowToast.getLatestToast());
        assertFalse(Prefs.isPressedStart(app));
    }

    @Test
    public void applicationIsMyApplicationWithOneTracker() {
        myApplication application = (myApplication) app;
        assertNotNull(application.getTracker());
        // assertSame proves that repeated calls return one instance, not a new tracker each time.
        assertSame(application.getTracker(), application.getTracker());
    }
}
