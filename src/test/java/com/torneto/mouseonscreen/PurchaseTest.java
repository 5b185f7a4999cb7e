/*
 * Exercises the remove-ads purchase and the update check in MainActivity through the Iap and
 * AppUpdateClient classes. Their static setters fix the price, owned purchases, payment outcome
 * and upgrade info before a menu opens. menu(), idle(), nextStarted() and app come from
 * AppTestBase. Each purchase flow ends in pay(), which answers the payment request the activity
 * started. PurchaseManager.isPurchased and the remove-ads button's visibility are the observed
 * results.
 */
package com.torneto.mouseonscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.torneto.mouseonscreen.billing.PurchaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Remove ads over the billing stand-in, and the update check over its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends AppTestBase {

    /**
     * The first product id in PurchaseManager.skus, which every flow here prices, buys, owns or
     * checks.
     */
    static final String SKU = PurchaseManager.skus[0];

    @Test
    public void removeAdsShowsThePriceAndAPaidResultHidesTheButtons() {
        Iap.setProductPrice(SKU, "€1.99", 1990000);
        Prefs.setFirstTimeAppRunDone(app);
        MainActivity first = menu(false);
        idle(); // billing connected, price loaded
        // The price string given to setProductPrice appears inside the button label.
        assertEquals("Remove ads (€1.99)", LoadingActivityTest.text(first, R.id.button_removeAds));
        // Back from the loading screen, billing still connected: the dialog with the price.
        MainActivity main = menu(true);
        // The dialog is found by its id, 5, and its message repeats the loaded price.
        AlertDialog dialog = (AlertDialog) shadowOf(main).getDialogById(5);
        assertEquals("Remove all ads from this app for €1.99.", shadowOf(dialog).getMessage().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pay(main, 0, SKU);
        assertTrue(PurchaseManager.isPurchased(app));
        assertEquals(View.GONE, main.findViewById(R.id.button_removeAds).getVisibility());
    }

    @Test
    public void eachPaymentResultCode() {
        MainActivity main = menu(false);
        idle();
        View removeAds = main.findViewById(R.id.button_removeAds);
        // Failed, cancelled, and paid without purchase data: not bought, the button shows again.
        for (int code : new int[] {-1, 60000, 0}) {
            // The button is hidden before each click, so a VISIBLE result proves the result
            // handling showed it again.
            removeAds.setVisibility(View.GONE);
            removeAds.performClick();
            // Code 0 goes with a null product id, which is the paid-without-data case.
            pay(main, code, code == 0 ? null : SKU);
            assertFalse(PurchaseManager.isPurchased(app));
            assertEquals(View.VISIBLE, removeAds.getVisibility());
        }
        removeAds.performClick();
        pay(main, 60051, SKU); // already owned
        assertTrue(PurchaseManager.isPurchased(app));
        assertEquals(View.GONE, removeAds.getVisibility());
    }

    @Test
    public void ownedPurchaseIsRestoredOnConnectAndDroppedWhenGone() {
        Iap.addOwnedPurchase(SKU);
        MainActivity main = menu(false);
        idle();
        assertTrue(PurchaseManager.isPurchased(app));
        assertEquals(View.GONE, main.findViewById(R.id.button_removeAds).getVisibility());
        // A purchased copy skips the loading screen; it finishes in onCreate, where a phone stops.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).create().get();
        // Finishing is already true right after create(), before MainActivity is checked as the
        // started screen.
        assertTrue(loading.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(loading).getComponent().getClassName());

        Iap.reset(); // the store no longer lists it
        main = menu(false);
        idle();
        // Once a new menu connects after the reset, isPurchased is false, so the owned list
        // replaces the earlier purchased state.
        assertFalse(PurchaseManager.isPurchased(app));
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_removeAds).getVisibility());
    }

    @Test
    public void updateDialogShowsOnlyWithUpgradeInfo() {
        Prefs.setFirstTimeAppRunDone(app);
        menu(false);
        idle();
        // Without upgrade info, no alert dialog exists at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        AppUpdateClient.setUpgradeInfo(new ApkUpgradeInfo("2.0"));
        menu(false);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The version string of the upgrade info becomes the dialog title.
        assertEquals("2.0", shadowOf(dialog).getTitle().toString());
    }

    /** The billing stand-in's payment screen was asked for; it answers with this result. */
    static void pay(Activity activity, int returnCode, String productId) {
        idle();
        // Takes the activity's next startActivityForResult, and the action check ties it to the
        // payment screen.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.huawei.hms.iap.stub.PAY", request.intent.getAction());
        Iap.setPaymentResult(returnCode, productId);
        // The returned Intent is empty, so the outcome the activity reads comes from
        // setPaymentResult just above. That call must come before the result is delivered.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
    }
}
