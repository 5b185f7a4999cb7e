/*
 * Robolectric tests of MainActivity's menu, settings page, consent button and Start button, with
 * overlay permission refused unless a test grants it. They check the dialogs shown, which page the
 * ViewAnimator displays, what Prefs stores and loads again, and the extras passed to MouseService.
 * They also check the Start flow: a later MainActivity hands off to LoadingActivity, the custom
 * delay is validated, and the rate prompt appears only when its conditions allow.
 */
package com.torneto.mouseonscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.ViewAnimator;

import com.torneto.mouseonscreen.gdpr.GDPRCheckActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Overlay permission starts out refused; each test that needs it grants it first.
        ShadowSettings.setCanDrawOverlays(false);
    }

    private MainActivity open() {
        // setup runs the full lifecycle, and the idle then lets anything posted during it run
        // before the checks.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String latestTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog was made or the latest one was dismissed, so callers can
        // also assert that none is showing.
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getTitle().toString() : null;
    }

    @Test
    public void mainMenuWelcomesFillsPromoIconsSharesAndReturnsFromSubPages() {
        MainActivity activity = open();
        // A fresh install opens with the welcome dialog.
        assertEquals(app.getString(R.string.dialog_info_welcome), latestTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_loading).getVisibility());
        for (int id : new int[]{R.id.topapps_0, R.id.topapps_1, R.id.topapps_2, R.id.topapps_3})
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());

        activity.onClickShare(null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.share_txt)));

        ViewAnimator pages = activity.findViewById(R.id.viewAnimator);
        activity.onClickSettings(null);
        // Child 1 is the settings page and child 2 is more apps; back from either one returns to
        // child 0 and does not finish the activity.
        assertEquals(1, pages.getDisplayedChild());
        activity.onBackPressed();
        assertEquals(0, pages.getDisplayedChild());
        activity.onClickMoreApps(null);
        assertEquals(2, pages.getDisplayedChild());
        activity.onBackPressed();
        assertEquals(0, pages.getDisplayedChild());
        assertFalse(activity.isFinishing());

        // The welcome dialog is dismissed first, so a showing latest dialog after onClickInfo must
        // be a new one.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        activity.onClickInfo(null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // The screens' gradient background survives a measure with no width.
        int none = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Passes as long as measure throws nothing.
        new GradientView(activity, null).measure(none, none);
    }

    @Test
    public void settingsAreStoredAndShownAgain() {
        MainActivity activity = open();
        activity.onClickSettings(null);
        ((RadioGroup) activity.findViewById(R.id.rg_group)).check(R.id.rg_custom);
        ((CheckBox) activity.findViewById(R.id.checkbox_noticon)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.checkbox_sound)).setChecked(false);
        ((CheckBox) activity.findViewById(R.id.checkbox_randomside)).setChecked(false);
        Spinner view = activity.findViewById(R.id.crocodile_view);
        view.setSelection(1);
        // The spinner's selection listener runs through the looper, so it must idle before the
        // visibility checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Side view: the edge choice shows, the random side hides.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_mouseEdge).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.checkbox_randomside).getVisibility());
        ((Spinner) activity.findViewById(R.id.mouse_edge)).setSelection(3);
        SeekBar size = activity.findViewById(R.id.sb_animalZoom);
        size.setProgress(70);
        // setProgress alone does not store the size; the test calls the listener's
        // onStopTrackingTouch as a user's release would.
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, Prefs.getDelay(app));
        assertTrue(Prefs.isTransparentIcon(app));
        assertFalse(Prefs.isSound(app));
        assertFalse(Prefs.isPathRandom(app));
        assertEquals(1, Prefs.getMouseView(app));
        assertEquals(3, Prefs.getEdge(app));
        // Sizes are stored per view: view 1 now holds 70, while view 0 keeps the resource default.
        assertEquals(70, Prefs.getMouseSize(app, 1));
        assertEquals(app.getResources().getInteger(R.integer.mouse_type_top_default_zoom), Prefs.getMouseSize(app, 0));

        MainActivity again = open();
        again.onClickSettings(null);
        assertEquals(R.id.rg_custom, ((RadioGroup) again.findViewById(R.id.rg_group)).getCheckedRadioButtonId());
        assertTrue(((CheckBox) again.findViewById(R.id.checkbox_noticon)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.checkbox_sound)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.checkbox_randomside)).isChecked());
        assertEquals(1, ((Spinner) again.findViewById(R.id.crocodile_view)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) again.findViewById(R.id.mouse_edge)).getSelectedItemPosition());
        assertEquals(70, ((SeekBar) again.findViewById(R.id.sb_animalZoom)).getProgress());
        // Top view: its own size comes back and only the random side option shows.
        ((Spinner) again.findViewById(R.id.crocodile_view)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // 30 is the top view's stored size, which the check above already tied to the default zoom
        // resource.
        assertEquals(30, ((SeekBar) again.findViewById(R.id.sb_animalZoom)).getProgress());
        assertEquals(View.GONE, again.findViewById(R.id.view_mouseEdge).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.checkbox_randomside).getVisibility());
    }

    @Test
    public void consentButtonShowsOnlyInGdprCountryAndAsksAgain() {
        MainActivity activity = open();
        activity.onClickSettings(null);
        assertEquals(View.GONE, activity.findViewById(R.id.button_consent).getVisibility());

        // Writes the GDPR answers straight into preferences, so the next menu sees a GDPR country
        // with answer 0.
        app.getSharedPreferences("shared_gdpr_info_mouse", 0).edit()
                .putBoolean("shared_gdpr_info.isgdprcountry", true).putInt("shared_gdpr_info.consentAnswer", 0).commit();
        MainActivity inGdpr = open();
        inGdpr.onClickSettings(null);
        View consent = inGdpr.findViewById(R.id.button_consent);
        assertEquals(View.VISIBLE, consent.getVisibility());
        consent.performClick();
        // Clicking the button resets the saved answer to -1; the menu then finishes and opens the
        // consent check.
        assertEquals(-1, GDPRCheckActivity.getSavedConsentAnswer(app));
        assertTrue(inGdpr.isFinishing());
        assertEquals(GDPRCheckActivity.class.getName(), shadowOf(inGdpr).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startWithOverlayPermissionStartsServiceWithSettingsAndLaterLaunchesLoad() {
        ShadowSettings.setCanDrawOverlays(true);
        // Mode 1 means ten seconds in FieldSurfaceView.start; the custom time sent is still 15
        // because none was set.
        Prefs.setDelay(app, 1);
        Prefs.setTransparentIcon(app, true);
        Prefs.setEdge(app, 2);
        // Sizes are kept per view, with 0 for top and 1 for side, and both are sent as
        // mouse_size_top and mouse_size.
        Prefs.setMouseSize(app, 55, 0);
        Prefs.setMouseSize(app, 65, 1);
        Prefs.setSound(app, false);
        Prefs.setMouseView(app, 1);
        Prefs.setPathRandom(app, false);
        MainActivity activity = open();
        activity.onClickStart(null);

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MouseService.class.getName(), service.getComponent().getClassName());
        assertEquals(1, service.getIntExtra("bundle.delay.index", -1));
        assertEquals(15, service.getIntExtra("bundle.delay.time", -1));
        assertTrue(service.getBooleanExtra("bundle.transparent.icon", false));
        assertEquals(2, service.getIntExtra("bundle.mouse_edge", -1));
        assertEquals(55, service.getIntExtra("bundle.mouse_size_top", -1));
        assertEquals(65, service.getIntExtra("bundle.mouse_size", -1));
        assertFalse(service.getBooleanExtra("bundle.mouse_sound", true));
        assertEquals(1, service.getIntExtra("bundle.mouse_view", -1));
        assertFalse(service.getBooleanExtra("bundle.mouse_random_path", true));
        // Starting the service also finishes the menu.
        assertTrue(activity.isFinishing());

        // create alone is enough, because the later menu launches LoadingActivity from onCreate
        // once Start has been pressed.
        MainActivity later = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(LoadingActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutOverlayPermissionSettingsOpenAndARefusalGivesDialog3() {
        MainActivity activity = open();
        activity.onClickStart(null);
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals(546, request.requestCode);

        // Result code 0 is RESULT_CANCELED; permission is still refused, so the permission dialog
        // shows within 500 ms of looper time.
        shadowOf(activity).receiveResult(request.intent, 0, null);
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertEquals(app.getString(R.string.permission_title), latestTitle());
        // A refusal starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void badCustomDelayShowsDialog1StartsNothingAndTheThirdResetsTo15() {
        ShadowSettings.setCanDrawOverlays(true);
        Prefs.setDelay(app, 2);
        // Marked as rated, so no rate prompt gets in the way of the delay dialog.
        Prefs.setRated(app);
        MainActivity activity = open();
        EditText delay = activity.findViewById(R.id.ed_delay_custom);
        // Empty, above 600 and negative entries each fail, and 600 is accepted at the end, so 600
        // is the top of the valid range.
        String[] bad = {"", "601", "-1"};
        for (int i = 0; i < bad.length; i++) {
            delay.setText(bad[i]);
            activity.onClickStart(null);
            assertEquals(app.getString(R.string.incorrect_customdelay), latestTitle());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            assertNull(shadowOf(app).getNextStartedService());
        }
        // After the third bad entry both the field and the stored custom delay go back to 15.
        assertEquals("15", delay.getText().toString());
        assertEquals(15, Prefs.getCustomDelay(app));

        delay.setText("600");
        activity.onClickStart(null);
        assertEquals(600, shadowOf(app).getNextStartedService().getIntExtra("bundle.delay.time", -1));
    }

    @Test
    public void ratePromptOnlyOnLaterUnratedStartsFiveMinutesApart() {
        ShadowSettings.setCanDrawOverlays(true);
        // Not a first run, so pressing Start may bring up the rate prompt.
        Prefs.setRunAtLeastOnce(app);
        MainActivity activity = open();
        // Closes the dialog shown on opening, so the latest dialog after Start is the rate prompt.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        activity.onClickStart(null);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.app_name), latestTitle());
        assertNull(shadowOf(app).getNextStartedService());
        // "Not now" starts the mouse anyway.
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(app).getNextStartedService());

        // Asked less than five minutes ago: no prompt.
        Prefs.setPressedStart(app, false);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.onClickStart(null);
        assertNotNull(shadowOf(app).getNextStartedService());

        // Rated: never again, even after five minutes.
        Prefs.setPressedStart(app, false);
        Prefs.setRated(app);
        // A rated time of 0 puts the last prompt far in the past, so only the rated flag can be
        // what holds the prompt back.
        app.getSharedPreferences("mouseonscreen.shared.name", 0).edit().putLong("mouseonscreen.rated.time", 0).commit();
        Robolectric.buildActivity(MainActivity.class).setup().get().onClickStart(null);
        assertNotNull(shadowOf(app).getNextStartedService());
    }
}
