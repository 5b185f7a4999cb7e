/*
 * Robolectric tests of the loading screen and the house-ad screen, built on AppTestBase and its
 * real-time waits. They follow the path from the menu through the loading screen and its house ad
 * back to MainActivity. Along the way they check which promo image shows, where the close button
 * sits on it, which next index is saved, and what extras and broadcasts leave each screen.
 * assertHouseAd maps the promo's fractional spot through the image matrix and compares it with the
 * close button's centre.
 */
package com.torneto.mouseonscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.view.View;
import android.widget.*;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.market.PromoApp;

import com.huawei.hms.iap.Iap;
import com.torneto.mouseonscreen.billing.PurchaseManager;
import com.torneto.mouseonscreen.houseads.HouseAds_InterstitialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.*;

/** The loading screen with its house ad, and the house-ad screen. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest extends AppTestBase {

    @Test
    public void afterStartLoadingShowsTipDotsThenHouseAdAndClosesToMainWithHourlyDialog() throws Exception {
        // Online, so the interstitial is asked for; its stand-in never fills.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Prefs.setFirstTimeAppRunDone(app);
        menu(false); // the menu where Start is pressed connects billing
        idle();
        // Set only after the first menu has opened, so the next MainActivity created sees Start as
        // pressed and sends the user on to LoadingActivity.
        Prefs.setPressedStart(app, true);
        // Opened again, the menu finishes in onCreate, so Android starts it no further.
        Intent toLoading = nextStarted(Robolectric.buildActivity(MainActivity.class).create().get());
        assertEquals(LoadingActivity.class.getName(), toLoading.getComponent().getClassName());
        while (shadowOf(app).getNextStoppedService() != null) ; // the first menu's own stop

        LoadingActivity loading = start(LoadingActivity.class, toLoading);
        // The earlier stopped services were drained, so this one is known to come from opening the
        // loading screen.
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertEquals(app.getResources().getStringArray(R.array.loading_tips)[0], text(loading, R.id.txt_tip));
        // After 600 ms the dots are running but the house ad is not yet visible.
        runFor(600);
        assertTrue(text(loading, R.id.txt_loading).startsWith("Loading")); // the dots run
        assertNotEquals(View.VISIBLE, loading.findViewById(R.id.view_backUp).getVisibility());
        // 600 plus 2900 makes 3500 ms in all, the same wait the other test uses before it expects
        // an ad.
        runFor(2900);
        assertEquals(View.VISIBLE, loading.findViewById(R.id.view_backUp).getVisibility());
        // With nothing installed, the first promo is the snake app.
        assertHouseAd(loading, PromoApp.snakeOnScreen);

        loading.findViewById(R.id.image_closebutton).performClick();
        Intent toMain = nextStarted(loading);
        assertTrue(toMain.getBooleanExtra(REMOVED, false));
        // The first menu connected billing, so the remove-ads dialog shows at once; no price is
        // loaded, so the texts are those without a price.
        MainActivity main = start(MainActivity.class, toMain);
        // Dialog id 5 is the remove-ads dialog, read back through the shadow activity.
        AlertDialog dialog = (AlertDialog) shadowOf(main).getDialogById(5);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.removeads_msg_without_prize), shadowOf(dialog).getMessage().toString());
        assertEquals(app.getString(R.string.removeads), text(main, R.id.button_removeAds));
        assertNull(shadowOf(menu(true)).getDialogById(5)); // at most once an hour
    }

    @Test
    public void houseAdSkipsInstalledAppsWrapsAndSavesTheNextIndex() throws Exception {
        // With the snake app installed, the promo at index 0 is passed over.
        install("com.torneto.snakeonscreen");
        // Offline (no interstitial is asked for), from the notification's intent.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Intent fromNotification = new Intent(app, LoadingActivity.class).putExtra("com.just4funmobile.loading.removeAnimal", true);
        LoadingActivity first = start(LoadingActivity.class, fromNotification);
        runFor(3500);
        assertHouseAd(first, PromoApp.transparentPhone); // 0 installed, 1 is this app
        // The saved index 3 is the one after the shown promo at 2, so the next opening starts its
        // search there.
        assertEquals(3, first.getPreferences(Activity.MODE_PRIVATE).getInt(LoadingActivity.BACKUP_AD_INDEX_KEY, -1));
        first.onBackPressed();
        assertTrue(nextStarted(first).getBooleanExtra(REMOVED, false));

        // These installs cover the promos from the saved index on, so the search wraps round,
        // lands on the same promo as before and again saves 3.
        install("com.torneto.virtualcola");
        install("com.just4funmobile.dogonscreen");
        install("com.usefullapps.whistlephonefinder");
        LoadingActivity second = start(LoadingActivity.class, new Intent(app, LoadingActivity.class));
        // The second opening moves on to the second tip.
        assertEquals(app.getResources().getStringArray(R.array.loading_tips)[1], text(second, R.id.txt_tip));
        second.onBackPressed(); // ignored until an ad shows
        assertNull(nextStarted(second));
        runFor(3500);
        assertHouseAd(second, PromoApp.transparentPhone);
        assertEquals(3, second.getPreferences(Activity.MODE_PRIVATE).getInt(LoadingActivity.BACKUP_AD_INDEX_KEY, -1));
        second.onBackPressed();
        // Opened without the removal extra, so the intent back to MainActivity carries no REMOVED
        // extra at all.
        assertFalse(nextStarted(second).hasExtra(REMOVED));
    }

    @Test
    public void aPurchasedCopyStopsTheMouseAndGoesStraightToMain() {
        // The purchase is registered before the menu opens, so the menu's billing connection
        // restores it.
        Iap.addOwnedPurchase(PurchaseManager.skus[0]);
        menu(false);
        idle(); // the owned purchase is restored
        while (shadowOf(app).getNextStoppedService() != null) ; // the menu's own stop
        Intent fromNotification = new Intent(app, LoadingActivity.class).putExtra("com.just4funmobile.loading.removeAnimal", true);
        // Finished in onCreate, so Android starts it no further.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, fromNotification).create().get();
        // isFinishing is already true straight after create, because the activity ends itself
        // there.
        assertTrue(loading.isFinishing());
        // The service it stops is MouseService, whose overlay shows the mouse.
        assertEquals(MouseService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(nextStarted(loading).getBooleanExtra(REMOVED, false));
    }

    @Test
    public void houseAdScreenShowsNextAdAndBroadcastsShownClickedClosed() {
        // Collects the msg values in the order they arrive; -1 would mean the extra was missing.
        final List<Integer> results = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getIntExtra("msg", -1));
            }
        }, new IntentFilter("Broadcast_interstitial_listener"));
        // The snake app is installed, so the first screen shows the promo after it.
        install("com.torneto.snakeonscreen");
        Intent intent = new Intent(app, HouseAds_InterstitialActivity.class);
        Activity first = start(HouseAds_InterstitialActivity.class, intent);
        idle();
        assertHouseAd(first, PromoApp.transparentPhone);
        first.findViewById(R.id.iv_backup_ad).performClick();
        assertEquals("https://www.mobile-games.example/appsgames/", nextStarted(first).getDataString());
        first.findViewById(R.id.image_closebutton).performClick();
        Activity second = start(HouseAds_InterstitialActivity.class, intent);
        idle();
        // The second screen carries on from where the first one left off, to the next promo.
        assertHouseAd(second, PromoApp.virtualCola);
        second.onBackPressed();
        idle();
        // The first screen sends 0 when shown, 1 on the click and 2 on close; the second sends 0
        // and then 2, since a back press closes it just as the button does.
        assertEquals(Arrays.asList(0, 1, 2, 0, 2), results);
        assertTrue(first.isFinishing() && second.isFinishing());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The app's full-screen image shows, with the close button centred on its spot of it. */
    static void assertHouseAd(Activity activity, PromoApp promo) {
        ImageView image = activity.findViewById(R.id.iv_backup_ad);
        View close = activity.findViewById(R.id.image_closebutton);
        // Compares the resource the drawable was made from with the promo's full-screen image.
        assertEquals(promo.getFullscreenImageId(activity), shadowOf(image.getDrawable()).getCreatedFromResId());
        // position holds fractions of the image's intrinsic size; for example 0.5 and 0.25 on a
        // 400 by 800 image give the point (200, 200), which the image matrix then maps into view
        // coordinates.
        float[] spot = {promo.position[0] * image.getDrawable().getIntrinsicWidth(),
                promo.position[1] * image.getDrawable().getIntrinsicHeight()};
        image.getImageMatrix().mapPoints(spot);
        // A 2 px tolerance allows for rounding in the layout.
        assertEquals(image.getLeft() + spot[0], close.getLeft() + close.getWidth() / 2f, 2);
        assertEquals(image.getTop() + spot[1], close.getTop() + close.getHeight() / 2f, 2);
    }
}
