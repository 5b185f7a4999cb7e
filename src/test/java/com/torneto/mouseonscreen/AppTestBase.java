/*
 * Resets the state that lives longer than one test: the Iap and AppUpdateClient classes, the
 * static self-typed fields of three singleton classes, and MainActivity's pending flags.
 * Subclasses open activities through start, which records each controller so that tearDown can
 * pause, stop and destroy it before resetting again. The other helpers run the main looper, wait
 * in real time, add installed packages and read the next started intent.
 */
package com.torneto.mouseonscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import app.market.MarketLauncher;
import app.market.PromoRotator;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.jos.AppUpdateClient;
import com.torneto.mouseonscreen.billing.PurchaseManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Base of the more-apps, loading, house-ad, purchase and update tests: fresh stand-ins and app
 * singletons before and after each test. */
public abstract class AppTestBase {
    /**
     * Boolean extra on an intent to MainActivity; menu(true) sets it and tests read it from the
     * intents the screens start.
     */
    static final String REMOVED = "com.just4funmobile.main.animalWasRemoved";
    protected Application app;
    /**
     * JUnit makes a new instance for each test, so this list starts empty each time and holds only
     * that test's controllers.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void reset() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Iap.reset();
        AppUpdateClient.reset();
        // The singletons outlive a test; only reflection can drop them.
        for (Class<?> type : new Class<?>[] {PurchaseManager.class, MarketLauncher.class, PromoRotator.class})
            for (Field field : type.getDeclaredFields())
                if (field.getType() == type) {
                    // Any static field whose type is the class itself counts as its instance;
                    // setAccessible lets a private field be set to null.
                    field.setAccessible(true);
                    field.set(null, null);
                }
        // MainActivity's static flags also outlive a test, so they are cleared along with the
        // singletons.
        MainActivity.hideRemoveAdsOnResume = MainActivity.priceUpdatePending = false;
        MainActivity.hideButtonsPending = MainActivity.showButtonsPending = false;
    }

    @After
    public void tearDown() throws Exception {
        // Ends the activities' timers and threads, so none reaches into a later test.
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
        // Reset runs again after teardown, so nothing the destroyed activities set while closing
        // reaches the next test.
        reset();
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        started.add(controller);
        // setup takes the activity through create, start, post-create and resume before it is
        // returned.
        return controller.setup().get();
    }

    protected MainActivity menu(boolean animalRemoved) {
        Intent intent = new Intent(app, MainActivity.class);
        // Without animalRemoved the intent has no REMOVED extra at all, which tests check with
        // hasExtra.
        return start(MainActivity.class, animalRemoved ? intent.putExtra(REMOVED, true) : intent);
    }

    protected static void idle() {
        // Runs every task that is already due on the paused main looper, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's real-time timers fire, running what they post. */
    protected static void runFor(int ms) throws InterruptedException {
        // Waits in real time, not looper time: it sleeps 50 ms and then idles until ms have
        // passed, so runFor(3500) idles about 70 times.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; idle())
            Thread.sleep(50);
    }

    protected void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Adding the package to the shadow package manager lets the app's installed-app checks see
        // it.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
