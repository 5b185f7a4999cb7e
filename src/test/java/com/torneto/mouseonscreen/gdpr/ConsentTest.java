package com.torneto.mouseonscreen.gdpr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.huawei.hms.iap.Iap;
import com.mopub.common.MoPub;
import com.torneto.mouseonscreen.MainActivity;
import com.torneto.mouseonscreen.R;
import com.torneto.mouseonscreen.billing.PurchaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Iap keeps owned purchases in static fields that outlive a test, so without this the
        // purchase added in aPurchasedCopyGoesStraightToTheMenu could leak into later tests.
        Iap.reset();
    }

    private void inCountry(String iso) {
        // Tests pass "us", "DE", "fr" and "de", so the country match they expect does not depend
        // on letter case.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso(iso);
    }

    private final List<ActivityController<GDPRCheckActivity>> launched = new ArrayList<>();

    private Activity launch() {
        ActivityController<GDPRCheckActivity> controller = Robolectric.buildActivity(GDPRCheckActivity.class).setup();
        launched.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @After
    public void stopLoadingTexts() {
        for (ActivityController<GDPRCheckActivity> controller : launched) controller.pause().stop();
    }

    private static void assertOpened(Activity from, Class<?> type) {
        // getNextStartedActivity removes the Intent it returns, so each started activity can be
        // checked only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
    }

    @Test
    public void outsideTheEuAnswer2IsStoredAndTheMenuOpens() throws Exception {
        inCountry("us");
        Activity activity = launch();
        assertEquals(2, GDPRCheckActivity.getSavedConsentAnswer(app));
        assertFalse(GDPRCheckActivity.isGdprCountry(app));
        assertOpened(activity, MainActivity.class);
        // The loading texts cycle while it waits.
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        // After the wait, the loading TextView must show one of the entries of
        // R.array.loading_txt.
        assertTrue(java.util.Arrays.asList(app.getResources().getStringArray(R.array.loading_txt))
                .contains(((TextView) activity.findViewById(R.id.txt_loading_gdpr)).getText().toString()));
    }

    @Test
    public void inAGdprCountryTheDialogStoresAgreeAs0AndDisagreeAs1() {
        inCountry("DE");
        int[][] buttonAnswer = {{R.id.dialog_btn_ok, 0}, {R.id.dialog_btn_cancel, 1}};
        for (int[] pair : buttonAnswer) {
            // Clearing the previous round's answer makes the dialog appear again. Each pair maps a
            // button to its stored answer: {dialog_btn_cancel, 1} expects 1 to be stored and
            // personal data collection to be off.
            GDPRCheckActivity.clearConsentAnswer(app);
            Activity activity = launch();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof ConsentDialog && dialog.isShowing());
            assertNull(shadowOf(activity).getNextStartedActivity());
            dialog.findViewById(pair[0]).performClick();
            assertEquals(pair[1], GDPRCheckActivity.getSavedConsentAnswer(app));
            // The ad SDK is told the answer.
            assertEquals(pair[1] == 0, MoPub.getPersonalInformationManager().canCollectPersonalInformation());
            assertFalse(dialog.isShowing());
            assertOpened(activity, MainActivity.class);
        }
        assertTrue(GDPRCheckActivity.isGdprCountry(app));
    }

    @Test
    public void inAGdprCountryAGivenAnswerIsKeptButAnswer2IsAskedAgain() {
        inCountry("fr");
        // Mode 0 is MODE_PRIVATE, and commit() writes synchronously, so the answer is in place
        // before launch() reads it.
        app.getSharedPreferences("shared_gdpr_info_mouse", 0).edit().putInt("shared_gdpr_info.consentAnswer", 1).commit();
        Activity answered = launch();
        assertOpened(answered, MainActivity.class);
        assertEquals(1, GDPRCheckActivity.getSavedConsentAnswer(app));

        // In France, the outside-GDPR answer 2 does not count as given, so the dialog shows and no
        // activity starts.
        app.getSharedPreferences("shared_gdpr_info_mouse", 0).edit().putInt("shared_gdpr_info.consentAnswer", 2).commit();
        Activity notRequiredBefore = launch();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConsentDialog);
        assertNull(shadowOf(notRequiredBefore).getNextStartedActivity());
    }

    @Test
    public void aPurchasedCopyGoesStraightToTheMenu() {
        inCountry("de");
        Iap.addOwnedPurchase(PurchaseManager.skus[0]);
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PurchaseManager.isPurchased(app));

        // Finished in onCreate, so Android starts it no further.
        Activity activity = Robolectric.buildActivity(GDPRCheckActivity.class).create().get();
        assertOpened(activity, MainActivity.class);
        assertTrue(activity.isFinishing());
        assertEquals(-1, GDPRCheckActivity.getSavedConsentAnswer(app));
    }
}
