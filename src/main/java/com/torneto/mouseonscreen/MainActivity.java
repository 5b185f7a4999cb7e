/*
 * Main menu of an app whose background MouseService draws an overlay: a ViewAnimator switches
 * between the menu (child 0), settings (child 1) and a promoted-apps list (child 2). Pressing
 * start runs the overlay-permission check on API 23 and later, then an optional rate prompt, then
 * copies every setting from Prefs into intent extras, starts the service and finishes. Once start
 * has been pressed, a later onCreate only hands over to LoadingActivity. PurchaseManager callbacks
 * decide whether the remove-ads and consent buttons show; those arriving while the activity is not
 * resumed are parked in static pending flags and applied in onResume or when the loading overlay
 * hides. While resumed, a background thread shakes one random promo icon every five seconds.
 */
package com.torneto.mouseonscreen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewAnimator;

import app.market.MarketLauncher;
import app.market.PromoApp;
import app.market.PromoRotator;
import app.util.AppUtils;
import app.util.PromoAppLists;

import com.torneto.mouseonscreen.billing.PurchaseListener;
import com.torneto.mouseonscreen.billing.PurchaseManager;
import com.torneto.mouseonscreen.gdpr.GDPRCheckActivity;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements PurchaseListener {

    /**
     * An entry's position in this array is the delay index kept in Prefs: setupSettings checks the
     * button at that position, the radio listener stores the position of the checked id, and
     * startMouseService reads the custom text box only when the index is 2.
     */
    public static final int[] RADIO_IDS = new int[]{R.id.rg_immediately, R.id.rg_10sec, R.id.rg_custom};
    /**
     * Promo icon views on the main menu, handed to PromoRotator and used by ShakeThread, which
     * picks one at random to animate.
     */
    private final int[] topAppViewIds = new int[]{R.id.topapps_0, R.id.topapps_1, R.id.topapps_2, R.id.topapps_3};
    /**
     * Static, so these survive a new activity instance; each is set by a billing callback that
     * arrived while not resumed and is consumed by the next onResume.
     */
    static boolean hideRemoveAdsOnResume = false;
    static boolean priceUpdatePending = false;
    /**
     * Both flags can be true at once; applyPendingUi then keeps only the one matching the stored
     * purchase state.
     */
    static boolean hideButtonsPending = false, showButtonsPending = false;
    Resources resources;
    ShakeThread shakeThread;
    EditText customDelayEdit;
    ViewAnimator viewAnimator;
    ListView topAppsList;
    boolean isArabic;
    private PurchaseManager purchaseManager;
    private Button removeAdsButton;
    private Button consentButton;
    private RelativeLayout loadingLayout;
    Timer loadingTimer;
    /**
     * resumed is true only between onResume and onPause and gates every direct view change from
     * callbacks; loadingShown becomes true once HideLoadingTask has run, so the loading overlay
     * covers the menu at most once per instance.
     */
    boolean resumed = false, loadingShown = false;

    LinearLayout mouseEdgeView;
    CheckBox randomSideBox;
    SeekBar animalZoomBar;
    AnimalZoomPreview zoomPreview;
    /**
     * Read from the launching intent in onCreate and cleared after the remove-ads dialog is shown,
     * so that dialog appears at most once per launch.
     */
    boolean animalRemoved = false;
    MarketLauncher marketLauncher;
    PromoRotator promoRotator;

    Animation slideInLeft, slideOutRight,
            slideInRight, slideOutLeft;

    @TargetApi(Build.VERSION_CODES.M)
    private void checkOverlayPermission() {
        // When drawing over other apps is not allowed, the system settings page for this package
        // opens and the answer comes back through onActivityResult; otherwise start proceeds at
        // once.
        boolean canDrawOverlays = Settings.canDrawOverlays(this);
        if (!canDrawOverlays) {
            Intent myIntent = new Intent(
                    android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            // request code 546 identifies the overlay permission result
            startActivityForResult(myIntent, 546);

        } else {
            checkRateAndStart();
        }
    }

    /**
     * Called from onResume or HideLoadingTask. If both pending flags are set, the stored purchase
     * state picks the winner: purchased keeps hide, unpurchased keeps show. showMainButtons or
     * hideMainButtons then clear their flag when resumed.
     */
    private void applyPendingUi() {
        if (showButtonsPending && hideButtonsPending) {
            if (PurchaseManager.isPurchased(this)) {
                showButtonsPending = false;
            } else {
                hideButtonsPending = false;
            }
        }
        if (showButtonsPending) {
            showMainButtons();
        } else if (hideButtonsPending) {
            hideMainButtons();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkOverlayAndStart() {
        boolean canDrawOverlays = Settings.canDrawOverlays(this);
        if (!canDrawOverlays) {
            // Permission still missing after returning from settings: dialog 3 offers a retry that
            // reopens the settings page.
            showDialog(3);
        } else {
            checkRateAndStart();
        }
    }

    private boolean shouldShowLoading() {
        // True once startMouseService has stored the pressed-start flag, which sends every later
        // onCreate to LoadingActivity.
        return Prefs.isPressedStart(this);
    }

    private void initAnimations() {
        // The four slide animations are loaded on the first call and reused; both setupTopApps and
        // setupSettings call this before any page switch.
        if (slideInLeft == null) {
            slideInLeft = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
            slideOutRight = AnimationUtils.loadAnimation(this,
                    android.R.anim.slide_out_right);
            slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
            slideOutLeft = AnimationUtils.loadAnimation(this,
                    R.anim.slide_out_left);
        }
    }


    private void setupTopApps() {
        initAnimations();

        // The click listener indexes this same array by list position, so rows and entries must
        // stay in the same order.
        final PromoApp[] topApps = promoRotator.selectApps(this, PromoAppLists.ALL_APPS);

        topAppsList = (ListView) findViewById(R.id.listView_topApps);
        topAppsList.setAdapter(new AppListAdapter(this, R.id.rowLayout, topApps));
        topAppsList.setCacheColorHint(resources.getColor(R.color.mainmenu_back));
        topAppsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // The default entry has no app page of its own, so a tap on it opens the developer
                // page instead of app details.
                if (topApps[position] == PromoApp.defaultApp) {
                    marketLauncher.openDeveloperPage(MainActivity.this, PromoAppLists.ORDER_A);
                } else {
                    marketLauncher.openAppDetails(MainActivity.this, topApps[position], PromoAppLists.ORDER_A);
                }
            }

        });
    }

    private void setupSettings() {
        initAnimations();

        // Listeners and initial values are attached only on the first visit to settings; later
        // visits reuse the views as they were left.
        if (mouseViewInitialized) return;

        mouseEdgeView = (LinearLayout) findViewById(R.id.view_mouseEdge);

        RadioGroup rg = (RadioGroup) findViewById(R.id.rg_group);
        // The stored delay is used directly as an array index, so it must be 0, 1 or 2.
        rg.check(RADIO_IDS[Prefs.getDelay(this)]);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Falls back to index 1 when the checked id is not in RADIO_IDS.
                int delay = 1;
                for (int i = 0; i < RADIO_IDS.length; i++) {
                    if (checkedId == RADIO_IDS[i]) {
                        delay = i;
                        break;
                    }
                }
                Prefs.setDelay(MainActivity.this, delay);
            }
        });

        CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox_noticon);
        checkBox.setChecked(Prefs.isTransparentIcon(MainActivity.this));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                Prefs.setTransparentIcon(MainActivity.this, isChecked);
            }
        });
        CheckBox checkBox_sound = (CheckBox) findViewById(R.id.checkbox_sound);
        checkBox_sound.setChecked(Prefs.isSound(this));
        checkBox_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                Prefs.setSound(MainActivity.this, isChecked);
            }
        });

        randomSideBox = (CheckBox) findViewById(R.id.checkbox_randomside);
        randomSideBox.setChecked(Prefs.isPathRandom(MainActivity.this));
        randomSideBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                Prefs.setPathRandom(MainActivity.this, isChecked);
            }
        });

        Spinner spinner = (Spinner) findViewById(R.id.mouse_edge);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.mouse_edge,
                R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);
        spinner.setSelection(Prefs.getEdge(MainActivity.this));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                Prefs.setEdge(MainActivity.this, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinner = (Spinner) findViewById(R.id.crocodile_view);
        adapter = ArrayAdapter.createFromResource(
                this, R.array.mouse_view,
                R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(Prefs.getMouseView(MainActivity.this));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                Prefs.setMouseView(MainActivity.this, position);
                // applyMouseView also stores the view again, shows or hides the view-specific
                // controls and loads that view's own size into the zoom bar.
                applyMouseView(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        zoomPreview = (AnimalZoomPreview) findViewById(R.id.iv_zoomPreview);
        animalZoomBar = (SeekBar) findViewById(R.id.sb_animalZoom);
        animalZoomBar.setMax(100);
        // The bar starts at the size stored for view 0; applyMouseView below replaces it with the
        // size of the view currently selected.
        animalZoomBar.setProgress(Prefs.getMouseSize(MainActivity.this, 0));
        animalZoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The size is stored only when the finger lifts, under the current mouseViewIndex,
                // so each view keeps its own size; startMouseService sends the sizes of views 0
                // and 1.
                Prefs.setMouseSize(MainActivity.this, seekBar.getProgress(), mouseViewIndex);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // The preview follows every step of the drag, including programmatic setProgress
                // calls, but nothing is stored until onStopTrackingTouch.
                zoomPreview.updatePreview(seekBar.getProgress(), mouseViewIndex);
            }
        });
        applyMouseView(Prefs.getMouseView(this));

        // The consent button appears only where GDPRCheckActivity reports a GDPR country and no
        // purchase is stored.
        if (GDPRCheckActivity.isGdprCountry(this) && !PurchaseManager.isPurchased(this)) {
            consentButton = (Button) findViewById(R.id.button_consent);
            consentButton.setVisibility(View.VISIBLE);
            consentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the stored consent answer, then finishes and relaunches the app from
                    // its launch intent so the start-up flow asks for consent again.
                    GDPRCheckActivity.clearConsentAnswer(MainActivity.this);
                    Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    MainActivity.this.finish();
                    startActivity(i);
                }
            });
        }

        // Set last, so the early return above skips all of this setup on later visits.
        mouseViewInitialized = true;
    }

    private void checkRateAndStart() {
        // The rate prompt needs a previous run, no rating yet, and more than 300000 ms (five
        // minutes) since the last prompt stamp. Example: prompted at time T, a start at T+4 min
        // goes straight to the service, while one at T+6 min prompts again. A first run always
        // starts directly and marks the app as run.
        if (Prefs.hasRunAtLeastOnce(this) && (!Prefs.isRated(this)) && ((System.currentTimeMillis() - Prefs.getRatedTime(this)) > (300000))) {
            Prefs.setRatedTime(this);
            // Only the negative button of dialog 2 starts the service; the positive one stores the
            // rating and opens the store page without starting.
            showDialog(2);
        } else {
            Prefs.setRunAtLeastOnce(MainActivity.this);
            startMouseService();
        }
    }

    private void onInvalidDelay() {
        // Each invalid entry shows dialog 1; on the third error in a row the box and stored delay
        // reset to 15 and the count starts over. Example: errors one and two only show the dialog,
        // error three also resets.
        customDelayErrors++;
        if (customDelayErrors > 2) {
            customDelayEdit.setText("15");
            Prefs.setCustomDelay(this, 15);
            customDelayErrors = 0;
        }
        showDialog(1);

    }

    /**
     * Created with the activity on the main thread, so runnables ShakeThread posts here run on the
     * UI thread.
     */
    Handler handler = new Handler();

    private void startShake() {
        // At most one shake thread runs; stopShake nulls the field so a later call starts a fresh
        // one.
        if (shakeThread == null) {
            shakeThread = new ShakeThread();
            shakeThread.start();
        }
    }

    private void startMouseService() {
        int delayIndex = Prefs.getDelay(this);
        // For the custom index the box text is trimmed and must parse to 0 to 600 inclusive; " 30
        // " becomes 30, while "700" or "abc" go to onInvalidDelay and the service is not started.
        if (delayIndex == 2) {
            String delayCustomStr = customDelayEdit.getText().toString().trim();
            try {
                int delay = Integer.parseInt(delayCustomStr);
                if (delay < 0 || delay > 600) throw new Exception();
                Prefs.setCustomDelay(this, delay);
            } catch (Exception e) {
                onInvalidDelay();
                return;
            }
        }
        // A successful start clears the run of invalid custom-delay entries.
        customDelayErrors = 0;
        Intent startIntent = new Intent(MainActivity.this,
                MouseService.class);
        // The service gets a snapshot of every setting as extras; settings changed after this take
        // effect only on the next start.
        startIntent.putExtra("bundle.delay.index", delayIndex);
        startIntent.putExtra("bundle.delay.time", Prefs.getCustomDelay(this));
        startIntent.putExtra("bundle.transparent.icon",
                Prefs.isTransparentIcon(MainActivity.this));
        startIntent.putExtra("bundle.mouse_edge", Prefs.getEdge(MainActivity.this));
        startIntent.putExtra("bundle.mouse_size_top", Prefs.getMouseSize(MainActivity.this, 0));
        startIntent.putExtra("bundle.mouse_size", Prefs.getMouseSize(MainActivity.this, 1));
        startIntent.putExtra("bundle.mouse_sound",
                Prefs.isSound(MainActivity.this));
        startIntent.putExtra("bundle.mouse_view",
                Prefs.getMouseView(MainActivity.this));
        startIntent.putExtra("bundle.mouse_random_path", Prefs.isPathRandom(this));
        startService(startIntent);
        // Stored before finishing so the next onCreate redirects to LoadingActivity.
        Prefs.setPressedStart(MainActivity.this, true);
        finish();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // On Android O and later the overlay permission is checked again 500 ms after returning,
        // on earlier versions immediately; every other request code goes to the billing manager.
        if (requestCode == 546) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkOverlayAndStart();
                    }
                }, 500);
            } else {
                checkOverlayAndStart();
            }
        } else {
            if (purchaseManager != null)
                purchaseManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Child 1 or 2 means settings or the promo page are showing, so back returns to the menu
        // instead of closing the activity.
        int idx = viewAnimator.getDisplayedChild();
        if (idx > 0) {
            onClickBackToMainMenu(null);
        } else {
            super.onBackPressed();
        }

    }

    private void stopShake() {
        shakeRunning = false;
        if (shakeThread != null) {
            shakeThread.interrupt();
            shakeThread = null;
        }
    }

    private void stopMouseService() {
        stopService(new Intent(MainActivity.this,
                MouseService.class));
    }

    public void onClickBackToMainMenu(View v) {
        // Coming back to the menu hides the rotated promo icons and restarts shaking; the slide
        // direction is mirrored when isArabic is set.
        promoRotator.hideApps(this);
        startShake();
        if (isArabic) {
            viewAnimator.setInAnimation(slideInRight);
            viewAnimator.setOutAnimation(slideOutLeft);
        } else {
            viewAnimator.setInAnimation(slideInLeft);
            viewAnimator.setOutAnimation(slideOutRight);
        }
        viewAnimator.setDisplayedChild(0);
    }

    public void onClickFacebook(View view) {
        final String url = resources.getString(R.string.facebook_www);
        try {
            startActivity(AppUtils.createFacebookPageIntent(getPackageManager(),
                    url, resources.getString(R.string.facebook_pageID)));
        } catch (ActivityNotFoundException e) {
            new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
    }

    public void onClickInfo(View view) {
        showDialog(4);
    }

    public void onClickMoreApps(View v) {
        setupTopApps();

        // Shaking stops while the promo page is showing and resumes in onClickBackToMainMenu.
        stopShake();
        if (isArabic) {
            viewAnimator.setInAnimation(slideInLeft);
            viewAnimator.setOutAnimation(slideOutRight);
        } else {
            viewAnimator.setInAnimation(slideInRight);
            viewAnimator.setOutAnimation(slideOutLeft);
        }
        viewAnimator.setDisplayedChild(2);
    }

    public void onClickRemoveAds(View view) {
        // Without a connection, the first tap only reconnects and a second tap is needed to buy
        // the first SKU.
        if (purchaseManager != null) {
            if (purchaseManager.isConnected()) {
                purchaseManager.purchase(PurchaseManager.skus[0]);
            } else {
                purchaseManager.connect();
            }
        }
    }

    public void onClickSettings(View v) {

        setupSettings();

        stopShake();
        // The remove-ads button on the settings page shows only when billing is connected and no
        // purchase is stored.
        if (purchaseManager.isConnected() && !PurchaseManager.isPurchased(this)) removeAdsButton.setVisibility(View.VISIBLE);
        else removeAdsButton.setVisibility(View.GONE);
        if (isArabic) {
            viewAnimator.setInAnimation(slideInLeft);
            viewAnimator.setOutAnimation(slideOutRight);
        } else {
            viewAnimator.setInAnimation(slideInRight);
            viewAnimator.setOutAnimation(slideOutLeft);
        }
        viewAnimator.setDisplayedChild(1);
    }

    public void onClickShare(View v) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.share_txt)
                + " https://www.studio.example/sh_projects/mouse-on-screen-scary-joke/");
        shareIntent.setType("text/plain");
        startActivity(shareIntent);
    }

    public void onClickStart(View v) {
        // The overlay permission exists only from API 23; older versions skip straight to the rate
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkOverlayPermission();
        } else {
            checkRateAndStart();
        }
    }

    public void onClickTwitter(View v) {
        AppUtils.openTwitterProfile(this, "examplestudio");
    }

    @Override
    public void onConnected() {
        // On each billing connection the buttons follow the stored purchase state, deferred
        // through the pending flags if the activity is not resumed.
        if (PurchaseManager.isPurchased(this)) hideMainButtons();
        else showMainButtons();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Once start has been pressed, this instance only hands over to LoadingActivity in a
        // cleared task and returns before any field is set; onDestroy's stopShake copes because
        // shakeThread is still null.
        if (shouldShowLoading()) {
            Intent i = new Intent(this, LoadingActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
            return;
        }

        resources = getResources();
        animalRemoved = readAnimalRemoved();

        setContentView(R.layout.activity_main);

        AppUtils.getSmallestScreenWidthDp(this);

        // isArabic holds when the layout resource string equals "true", and it mirrors the
        // direction of every page slide.
        isArabic = resources.getString(R.string.isArabicLayout).compareTo("true") == 0;

        removeAdsButton = (Button) findViewById(R.id.button_removeAds);
        boolean purchased = PurchaseManager.isPurchased(this);

        loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);

        marketLauncher = MarketLauncher.getInstance(this, "YOUR_DEVELOPER_ID", PromoAppLists.NONE, "https://www.studio.example/appsgames/");

        customDelayEdit = (EditText) findViewById(R.id.ed_delay_custom);
        customDelayEdit.setText("" + Prefs.getCustomDelay(this));

        viewAnimator = (ViewAnimator) findViewById(R.id.viewAnimator);


        promoRotator = PromoRotator.getInstance(this, PromoAppLists.ALL_APPS, topAppViewIds, PromoAppLists.ORDER_A, marketLauncher);

        // Opening the menu stops any running MouseService.
        stopMouseService();

        consentButton = (Button) findViewById(R.id.button_consent);

        purchaseManager = PurchaseManager.getInstance(this);
        purchaseManager.setListener(this);
        // The connection result reaches this activity through the PurchaseListener callbacks
        // below; a stored purchase hides the buttons right away without waiting for them.
        purchaseManager.connect();
        if (purchased) {
            hideMainButtons();
        }

        // A cached price is applied at once, but since onCreate runs before onResume, resumed is
        // still false, so onPriceLoaded only sets priceUpdatePending and onResume writes the
        // title.
        String price = PurchaseManager.getPrices(this)[0];
        long microsPrice = PurchaseManager.getMicrosPrices(this)[0];
        if (price != null) {
            onPriceLoaded(PurchaseManager.skus[0], price, microsPrice);
        }

        new HuaweiUpdateChecker(this).checkForUpdate();
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Dialog ids: 1 invalid custom delay, 2 rate, 3 overlay permission, 4 info, 5 remove ads.
        // Through showDialog, each is built once per activity and then reused, so the price text
        // in dialog 5 stays as it was the first time it was shown.
        switch (id) {
            case 4: // info
                // The first run uses a welcome title; later runs use the app name.
                builder.setTitle(Prefs.isFirstTimeAppRun(this) ? R.string.dialog_info_welcome : R.string.app_name);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setMessage(R.string.dialog_info_msg);
                builder.setPositiveButton(R.string.ok, null);
                return builder.create();
            case 1: // incorrect custom delay
                builder.setTitle(R.string.incorrect_customdelay);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setMessage(R.string.incorrect_customdelay_msg);
                builder.setPositiveButton(R.string.ok, null);
                return builder.create();

            case 2: // rate
                LayoutInflater inflater = LayoutInflater.from(this);
                View dialogView = inflater.inflate(R.layout.rate_layout, null);

                // The store name is formatted into the rating message.
                String rateMessage = String.format(getString(R.string.ratemsg), AppUtils.getStoreName("huawei"));
                TextView rateMsgView = (TextView) dialogView.findViewById(R.id.rate_msg);
                rateMsgView.setText(rateMessage);

                builder.setTitle(R.string.app_name);
                builder.setIcon(R.mipmap.ic_launcher_round);
                builder.setView(dialogView);

                builder.setPositiveButton(R.string.rateok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Prefs.setRated(MainActivity.this);
                        marketLauncher.openAppDetails(MainActivity.this, PromoApp.mouseOnScreen, PromoAppLists.ORDER_A);
                    }
                });
                builder.setNegativeButton(R.string.rateno, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startMouseService();
                    }
                });
                return builder.create();

            case 5: // remove ads
                String price = PurchaseManager.getPrices(this)[0];
                builder.setTitle(R.string.removeads_title);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setMessage(priceMessage(price));
                builder.setPositiveButton(R.string.removeads_possitive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The purchase starts only if billing is still connected; otherwise the
                        // tap does nothing.
                        if (purchaseManager.isConnected()) {
                            purchaseManager.purchase(PurchaseManager.skus[0]);
                        }
                    }
                });
                builder.setNegativeButton(R.string.removeads_negative, null);
                return builder.create();

            case 3: // overlay permission
                builder.setTitle(R.string.permission_title);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setMessage(R.string.permission_msg);
                builder.setPositiveButton(R.string.permission_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkOverlayPermission();
                    }
                });
                builder.setNegativeButton(R.string.permission_cancel, null);
                return builder.create();

        }
        // Unknown ids give null, so no dialog is shown.
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the shake loop and interrupts its sleep.
        stopShake();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // Cancelling before the task fires leaves loadingShown false, so the next onResume shows
        // the overlay again with a new timer.
        if (loadingTimer != null) {
            loadingTimer.cancel();
        }
    }

    /**
     * While unpurchased, a loading overlay covers the menu for loadingScreen_inMainView_duration
     * ms, until HideLoadingTask has once hidden it. Pending button changes are then applied by
     * HideLoadingTask instead of here.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        boolean applyUiPending = true;
        // The first resume of an unpurchased instance shows the overlay and leaves pending button
        // changes to HideLoadingTask; otherwise the overlay stays hidden and the changes are
        // applied at the end of this method.
        if (!loadingShown && !PurchaseManager.isPurchased(this)) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingTimer = new Timer();
            loadingTimer.schedule(new HideLoadingTask(),
                    getResources().getInteger(R.integer.loadingScreen_inMainView_duration));
            applyUiPending = false;
        } else {
            loadingLayout.setVisibility(View.INVISIBLE);
        }
        // Each resume hides the rotated promo icons and restarts the shake thread stopped by
        // onDestroy or a page switch.
        promoRotator.hideApps(this);
        startShake();
        if (Prefs.isFirstTimeAppRun(this)) {
            showDialog(4);
            Prefs.setFirstTimeAppRunDone(this);
        } else if (animalRemoved && purchaseManager.isConnected() && !PurchaseManager.isPurchased(this)) {
            // One hour between remove-ads dialogs. The dialog only shows when this launch carried
            // the animal-removed extra and billing is connected.
            if (System.currentTimeMillis() - Prefs.getLastTimeRemoveAdsDialog(this) > DateUtils.HOUR_IN_MILLIS) {
                // Cleared before showing so the dialog is not shown again on later resumes of this
                // launch; the stored time then starts the next one-hour wait.
                animalRemoved = false;
                showDialog(5);
                Prefs.updateRemoveAdsTime(this);
            }
        }

        // Applies a billing connection failure that arrived while paused.
        if (hideRemoveAdsOnResume) {
            hideRemoveAdsOnResume = false;
            removeAdsButton.setVisibility(View.GONE);
        }
        // Applies a price that arrived while paused, reading it back from PurchaseManager's stored
        // prices.
        if (priceUpdatePending) {
            priceUpdatePending = false;
            String price = PurchaseManager.getPrices(this)[0];
            updateRemoveAdsTitle(price);
        }

        if (applyUiPending) {
            applyPendingUi();
        }
    }


    private boolean readAnimalRemoved() {
        // The flag comes from the launching intent's extras; without extras or without the key the
        // result is false.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            return (extras.getBoolean("com.just4funmobile.main.animalWasRemoved"));
        }
        return false;
    }

    //----------- PurchaseListener implementation ---------

    @Override
    public void onPurchaseSuccess() {
        hideMainButtons();
    }

    @Override
    public void onPurchaseFailed() {
        showMainButtons();
    }

    @Override
    public void onConnectFailed() {
        // When resumed the remove-ads button hides immediately; otherwise the change waits for
        // onResume.
        if (resumed) {
            removeAdsButton.setVisibility(View.GONE);
        } else {
            hideRemoveAdsOnResume = true;
        }
    }

    @Override
    public void onNoPurchases() {
        showMainButtons();
    }

    public void showMainButtons() {
        // Shows the buttons when resumed, otherwise records the request; the consent button is
        // shown again only in GDPR countries, and null checks cover calls made before the views
        // are looked up.
        if (resumed) {
            showButtonsPending = false;
            if (removeAdsButton != null && removeAdsButton.getVisibility() != View.VISIBLE) {
                removeAdsButton.setVisibility(View.VISIBLE);
            }
            if (consentButton != null && consentButton.getVisibility() != View.VISIBLE
                    && GDPRCheckActivity.isGdprCountry(this)) {
                consentButton.setVisibility(View.VISIBLE);
            }
        } else {
            showButtonsPending = true;
        }
    }

    public void hideMainButtons() {
        // Mirror of showMainButtons: hides both buttons when resumed, otherwise marks the hide as
        // pending.
        if (resumed) {
            hideButtonsPending = false;
            if (removeAdsButton != null && removeAdsButton.getVisibility() != View.GONE) {
                removeAdsButton.setVisibility(View.GONE);
            }
            if (consentButton != null && consentButton.getVisibility() != View.GONE) {
                consentButton.setVisibility(View.GONE);
            }
        } else {
            hideButtonsPending = true;
        }
    }

    private void updateRemoveAdsTitle(String price) {
        // The button title is built from a format string with the price inserted.
        removeAdsButton.setText(String.format(resources.getString(R.string.removeads_title_withprize), price));
    }

    private void applyMouseView(int mouseView) {
        mouseViewIndex = mouseView;
        // View 0 hides the edge spinner and shows the random-side box; any other view does the
        // reverse. The size shown comes from the value stored for that view.
        mouseEdgeView.setVisibility(mouseView == 0 ? View.GONE : View.VISIBLE);
        Prefs.setMouseView(this, mouseView);
        randomSideBox.setVisibility(mouseView == 0 ? View.VISIBLE : View.GONE);
        int size = Prefs.getMouseSize(MainActivity.this, mouseView);
        animalZoomBar.setProgress(size);
        zoomPreview.updatePreview(size, mouseView);
    }

    private String priceMessage(String price) {
        // A null price, such as before prices are loaded, gives the message variant without a
        // price.
        if (price == null) {
            return resources.getString(R.string.removeads_msg_without_prize);
        }
        return String.format(resources.getString(R.string.removeads_msg_with_prize), price);
    }

    @Override
    public void onPurchasesRestored() {
        hideMainButtons();
    }

    @Override
    public void onPriceLoaded(String productSKU, String price, long priceMicros) {
        // Null prices are ignored; otherwise the title updates now if resumed, else on the next
        // onResume.
        if (price != null) {
            if (resumed) {
                updateRemoveAdsTitle(price);
            } else {
                priceUpdatePending = true;
            }
        }
    }


    class HideLoadingTask extends TimerTask {

        @Override
        public void run() {
            // TimerTask runs on the Timer's own thread, so the view changes are posted to the UI
            // thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    loadingLayout.setVisibility(View.INVISIBLE);
                    loadingShown = true;
                    applyPendingUi();
                }
            });
        }
    }


    /**
     * Counts invalid custom-delay entries in a row; onInvalidDelay resets it after the third and
     * startMouseService on success.
     */
    private int customDelayErrors = 0;

    /**
     * Loop flag shared with ShakeThread; stopShake clears it to end the loop.
     */
    private boolean shakeRunning = true;

    public class ShakeThread extends Thread {

        @Override
        public void run() {
            // Set true at start so a new thread runs even after an earlier stopShake cleared the
            // flag.
            shakeRunning = true;
            while (shakeRunning) {
                try {
                    // An interrupt from stopShake breaks this sleep; the exception is swallowed
                    // and the loop ends because the flag is already false.
                    sleep(5000);
                    handler.post(new Runnable() {
                        public void run() {
                            if (resumed) {
                                // One random icon per tick; it animates only if the activity is
                                // resumed and that icon is visible.
                                int btnIndex = new Random().nextInt(topAppViewIds.length);
                                View btnToAnim = findViewById(topAppViewIds[btnIndex]);
                                if (btnToAnim != null && btnToAnim.getVisibility() == View.VISIBLE) {
                                    btnToAnim.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.icon_shake));
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Index of the selected view, set by applyMouseView; the zoom bar stores and previews sizes
     * under this index.
     */
    private int mouseViewIndex = 0;
    /**
     * Guards setupSettings so listeners are attached only once per instance.
     */
    boolean mouseViewInitialized = false;
}
