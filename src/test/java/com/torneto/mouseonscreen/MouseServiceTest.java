/*
 * Runs MouseService and FieldSurfaceView under Robolectric and checks the foreground notification,
 * the overlay window, when the animal appears and the paths it takes. start() launches the service
 * with prank extras and records the background looper that its create() adds. pass() then moves
 * the main looper's clock and drains that overlay looper, so timed steps on both threads keep
 * pace. field() builds a FieldSurfaceView on its own, without the service, to sample path
 * endpoints against the screen size from AppUtils. The tests read the view's fields (animalShown,
 * x, fromX/toX, fromY/toY) directly.
 */
package com.torneto.mouseonscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import app.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MouseServiceTest {
    private Application app;
    /**
     * Set by start() and used by pass() and by the thread joins, so pass() must only follow
     * start(). A test that never calls start() leaves it null.
     */
    private Looper overlayLooper;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * delayIndex and delayTime go to the service unchanged, while the view type is fixed at 1, the
     * edge at 0 and the size at 50.
     */
    private ServiceController<MouseService> start(int delayIndex, int delayTime, boolean transparentIcon) {
        Intent intent = new Intent(app, MouseService.class);
        intent.putExtra("bundle.delay.index", delayIndex);
        intent.putExtra("bundle.delay.time", delayTime);
        intent.putExtra("bundle.transparent.icon", transparentIcon);
        intent.putExtra("bundle.mouse_view", 1);
        intent.putExtra("bundle.mouse_edge", 0);
        intent.putExtra("bundle.mouse_size", 50);
        // Loopers are snapshotted before create() and compared afterwards. If create() added more
        // than one looper, the last new one found wins.
        Collection<Looper> before = ShadowLooper.getAllLoopers();
        ServiceController<MouseService> service = Robolectric.buildService(MouseService.class, intent).create();
        // The service's own overlay thread is the looper that create() added.
        for (Looper looper : ShadowLooper.getAllLoopers()) if (!before.contains(looper)) overlayLooper = looper;
        // The overlay looper is idled right after startCommand so that its work, including the
        // window the test then counts, is done before overlays() is read.
        service.startCommand(0, 1);
        shadowOf(overlayLooper).idle();
        return service;
    }

    private void pass(long ms) {
        // The main clock goes first so that the callbacks due within ms run. The overlay looper is
        // then drained so that work on that thread does not fall behind the clock.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
        shadowOf(overlayLooper).idle();
    }

    private List<View> overlays() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The shadow lists the views added to the window manager, and the tests index into that
        // list.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private static FieldSurfaceView field(int type, int edge, boolean randomPath) {
        FieldSurfaceView view = new FieldSurfaceView(RuntimeEnvironment.getApplication(), null);
        view.setMouseType(type);
        view.setMouseEdge(edge);
        view.setRandomPath(randomPath);
        view.setMouseSize(50);
        // start(0, 0) is followed by a main-looper idle, and the second test shows that a view
        // started this way already has animalShown set.
        view.start(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void overlayShowsTheAnimalAfterTheDelayUntilTheTapOnTheNotificationStopsIt() throws Exception {
        // With index 2, time 3 and a transparent icon, the asserts below place the appearance
        // between 2.9 s and 3.1 s.
        ServiceController<MouseService> service = start(2, 3, true);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(R.drawable.transparent_icon, notification.getSmallIcon().getResId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LoadingActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("com.just4funmobile.loading.removeAnimal", false));

        assertEquals(1, overlays().size());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlays().get(0).getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        // FLAG_NOT_TOUCHABLE lets touches pass through the overlay to whatever lies beneath it.
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        FieldSurfaceView field = overlays().get(0).findViewById(R.id.view_Scan);
        pass(2900);
        assertFalse(field.animalShown);
        pass(200);
        assertTrue(field.animalShown);
        float x = field.x;
        pass(500);
        // The last argument is a tolerance, so within 500 ms the x position must move by more than
        // one pixel.
        assertNotEquals(x, field.x, 1f);

        // The notification's tap opens LoadingActivity, which stops the service.
        Robolectric.buildActivity(LoadingActivity.class, tap).setup();
        assertEquals(MouseService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // The thread quits after the removal, so once it has ended the removal is done.
        overlayLooper.getThread().join(1000);
        assertFalse("the overlay thread ends with the service", overlayLooper.getThread().isAlive());
        // Other windows may remain, but none of them may still hold the field view.
        for (View window : overlays()) assertNull(window.findViewById(R.id.view_Scan));
        assertFalse(field.animalShown);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void notificationUsesTheWhiteIconUnlessTransparentIsChosenAndDelayFollowsItsIndex() throws Exception {
        // With index 1 and time 99, the animal appears between 9.9 s and 10.1 s. Here the delay
        // follows the index and not the 99.
        ServiceController<MouseService> service = start(1, 99, false);
        assertEquals(R.drawable.icon_notification,
                shadowOf(service.get()).getLastForegroundNotification().getSmallIcon().getResId());
        FieldSurfaceView field = overlays().get(0).findViewById(R.id.view_Scan);
        pass(9900);
        assertFalse(field.animalShown);
        pass(200);
        assertTrue(field.animalShown);
        service.destroy();
        overlayLooper.getThread().join(1000);

        // A field view built directly and started with zeros shows the animal without any wait.
        assertTrue(field(0, 0, true).animalShown);
    }

    @Test
    public void sideViewRunsAlongTheChosenEdgeAndBack() {
        int[] screen = AppUtils.getScreenSize(app);
        FieldSurfaceView bottom = field(1, 0, true);
        assertEquals(bottom.fromY, bottom.toY, 0);
        // screen[0] is the width and screen[1] is the height. Edge 0 keeps y fixed in the lower
        // half while x goes from left of the screen to right of it.
        assertTrue(bottom.fromY > screen[1] / 2 && bottom.fromY < screen[1]);
        assertTrue(bottom.fromX < 0 && bottom.toX > screen[0]);
        // Advances the clock one second at a time, up to ten, until the leg ends and fromX changes
        // sign.
        for (int i = 0; i < 10 && bottom.fromX < 0; i++) shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue("runs back", bottom.fromX > screen[0] && bottom.toX < 0);

        // Edge 3 without a random path keeps x fixed in the right half while y goes from above the
        // screen to below it.
        FieldSurfaceView right = field(1, 3, false);
        assertEquals(right.fromX, right.toX, 0);
        assertTrue(right.fromX > screen[0] / 2 && right.fromX < screen[0]);
        assertTrue(right.fromY < 0 && right.toY > screen[1]);
    }

    @Test
    public void topViewCrossesFromTheBottomOrFromRandomSides() {
        int[] screen = AppUtils.getScreenSize(app);
        FieldSurfaceView fixed = field(0, 0, false);
        boolean[] randomSides = new boolean[4];
        FieldSurfaceView random = field(0, 0, true);
        for (int leg = 0; leg < 40; leg++) {
            // The fixed path starts each leg below the screen and ends it above.
            assertTrue(fixed.fromY > screen[1] && fixed.toY < 0);
            // Classifies where each random leg starts: 0 below the bottom, 1 above the top, 2 left
            // of the screen, 3 otherwise. Forty legs of 10 s each must reach all four.
            randomSides[random.fromY > screen[1] ? 0 : random.fromY < 0 ? 1 : random.fromX < 0 ? 2 : 3] = true;
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        }
        for (boolean seen : randomSides) assertTrue(seen);
    }
}
