/*
 * Shows a loading screen with cycling text and a tip, then either a MoPub interstitial or a
 * fallback promo image, and finally opens the main activity in a fresh task. Purchased users skip
 * all of this and go straight to the main screen. When ads are enabled, a timeout timer starts
 * alongside the interstitial load, and the load callbacks cancel it and, honouring a minimum
 * display time measured from startTimeMs, show the interstitial or the fallback now or through a
 * delayed timer task. Timer tasks hop onto the UI thread with runOnUiThread and act only while
 * isVisible, which onResume and onPause keep. The backUpShown flag stops the fallback from showing
 * twice, and adPending turns leaving the screen mid-load into a jump to the main activity on
 * return.
 */
package com.torneto.mouseonscreen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.market.MarketLauncher;
import app.util.AppUtils;
import app.util.PromoAppLists;

import com.torneto.mouseonscreen.billing.PurchaseManager;
import com.torneto.mouseonscreen.gdpr.GDPRCheckActivity;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends Activity implements MoPubInterstitial.InterstitialAdListener
{
    /**
     * Set when there is no network, when the saved consent answer equals 1, or when the API 17
     * load throws; in every case only the fallback is scheduled.
     */
    private boolean adDisabled;
    private MoPubInterstitial interstitial;
    /**
     * True until an interstitial or fallback is shown; while true, onPause arms
     * returnToMainPending.
     */
    boolean adPending = true;
    boolean isTablet=false;
    /**
     * True between onResume and onPause; timer tasks check it before touching the UI.
     */
    private boolean isVisible;
    Timer dotsTimer, timeoutTimer, minTimeTimer;
    private TextView loadingTextView, tipTextView;
    String[] loadingTexts, loadingTips;
    int dotsChangeTimeMs, maxLoadingTimeMs, minLoadingTimeMs;
    /**
     * Recorded only when ads are enabled; both load callbacks measure elapsed time from it.
     */
    private long startTimeMs;
    private MarketLauncher marketLauncher;
    private Resources resources;

    /**
     * Cleared in onResume once the service is stopped, while animalRemoved keeps the value so
     * goToMain can pass it on.
     */
    boolean animalRemovedRequested=false;
    boolean animalRemoved=false;
    private boolean returnToMainPending;

    /**
     * Set when onCreate creates the interstitial before the SDK has finished initializing; the
     * init listener then performs the deferred load.
     */
    boolean sdkInitPending=false;

    private int backUpAdIndex;
    boolean backUpShown;
    /**
     * Cached left, top, width and height of the fallback image view; the MIN_VALUE entries make
     * the first measured size count as a change.
     */
    private int[] backUpAdBounds= new int[]{Integer.MIN_VALUE,Integer.MIN_VALUE,Integer.MIN_VALUE,Integer.MIN_VALUE};// x,y,width,height
    Timer backUpTimer;

    @Override // back button
    public void onBackPressed()
    {
        // Back is swallowed during loading; it leads to the main activity only once the fallback
        // is showing.
        if(backUpShown)
            goToMain();
    }

    class BackUpAdTask extends TimerTask
    {
        @Override
        public void run()
        {
            if(isVisible)
            {
                // Runs the fallback after the minimum time when ads are disabled or the
                // interstitial failed early.
                runOnUiThread(new Runnable() { @Override public void run() { showBackUpAd();} });
            }
        }
    }

    public void onClickBackUpAd(View view)
    {
        // Opens the store page of the promoted app currently shown, chosen by backUpAdIndex.
        marketLauncher.openAppDetails(this, PromoAppLists.DEFAULT_AD_APPS.get(backUpAdIndex), PromoAppLists.ORDER_A);
    }

    public void onClickExitBackUpAd(View view)
    {
        goToMain();
    }

    class MinTimeTask extends TimerTask
    {
        @Override
        public void run()
        {
            if(isVisible)
            {
                runOnUiThread(new Runnable() { @Override public void run() {
                    // Readiness is checked again when the delay ends, falling back if the
                    // interstitial is missing or not ready.
                    if(interstitial==null || !interstitial.isReady()) showBackUpAd();
                    else showInterstitial();
                } });
            }
        }
    }

    class MaxTimeTask extends TimerTask
    {
        @Override
        public void run()
        {
            if(isVisible)
            {
                // Fires only if no load callback cancelled timeoutTimer first, so a slow load ends
                // in the fallback.
                runOnUiThread(new Runnable() { @Override public void run() { showBackUpAd();} });
            }
        }
    }

    class DotsTask extends TimerTask {
        /**
         * Starts at -1 so the first tick shows entry 0; with four texts, ticks show 0, 1, 2, 3, 0
         * and so on.
         */
        private int dotIndex=-1;

        @Override
        public void run()
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    dotIndex++;
                    if(dotIndex>loadingTexts.length-1)
                        dotIndex=0;
                    loadingTextView.setText(loadingTexts[dotIndex]);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // shouldRemoveAnimal also clears the stored start-pressed flag, so the request is consumed
        // once.
        animalRemovedRequested = shouldRemoveAnimal();
        animalRemoved = animalRemovedRequested;

        boolean purchase = PurchaseManager.isPurchased(this);
        // Purchased users go straight to the main screen; finish and return skip all ad setup,
        // and onResume too, so a requested stop of the mouse service happens here.
        if(purchase)
        {
            if(animalRemovedRequested) stopService(new Intent(this, MouseService.class));
            // show main activity, no ads needed
            goToMain();
            finish();
            return;
        }

        setContentView(R.layout.activity_loading);
        // Must run before the isSdkInitialized checks below; it clears sdkInitPending so the
        // listener loads only if onCreate later defers the load.
        initMoPub();

        // get resources
        resources=getResources();

        // market launcher
        String devPageUrl = "https://www.developer.example/appsgames/";
        marketLauncher = MarketLauncher.getInstance(this, "YOUR_DEVELOPER_ID", PromoAppLists.NONE, devPageUrl);

        // determine screen size
        isTablet = AppUtils.getSmallestScreenWidthDp(this)>=600;

        // ad scheduling
        if(!AppUtils.isNetworkAvailable(this) || GDPRCheckActivity.getSavedConsentAnswer(this)== 1)
            adDisabled=true;
        /**
         * Interstitial Ad
         */
        if(!adDisabled)
        {
            // The ad unit id depends on isTablet, which is true when the smallest screen width is
            // at least 600dp.
            interstitial= new MoPubInterstitial(this, resources.getString(isTablet?R.string.mopub_interstitial_tablet_id:R.string.mopub_interstitial_phone_id));
            interstitial.setInterstitialAdListener(this);

            // On API 17 a throwing load disables ads, so the fallback branch below is taken
            // instead of a crash; elsewhere an uninitialized SDK defers the load to the init
            // listener.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) // 17
            {
                // API 17: guard the load against exceptions
                if(MoPub.isSdkInitialized())
                {
                    try
                    {
                        interstitial.load();
                    } catch (Throwable throwable)
                    {
                        adDisabled=true;
                    }
                }
                else
                    sdkInitPending = true;
            }
            else
            {
                // others
                if(MoPub.isSdkInitialized())
                    interstitial.load();
                else
                    sdkInitPending = true;
            }
        }

        /**
         * back up ad
         */
        backUpView = findViewById(R.id.view_backUp);

        /**
         * loading animation
         */
        // the text displayed next to the dots in the loading animation
        loadingTexts= resources.getStringArray(R.array.loading_txt);
        // the tips to display
        loadingTips = resources.getStringArray(R.array.loading_tips);
        // the time between displayings of animation dots
        dotsChangeTimeMs = resources.getInteger(R.integer.loadingScreen_DotsChangeTimeInMs);
        // the maximum amount of time we have to load and display an ad
        maxLoadingTimeMs = resources.getInteger(R.integer.loadingScreen_MaxTimeToDiplayLoading);
        // the minimum amount of time we will display the loading animation
        minLoadingTimeMs = resources.getInteger(R.integer.loadingScreen_MinTimeToDiplayLoading);

        loadingTextView = (TextView) findViewById(R.id.txt_loading);
        tipTextView = (TextView) findViewById(R.id.txt_tip);
        // Prefs.nextTip receives the tip count and must return an index in the range zero to count
        // minus one.
        tipTextView.setText(loadingTips[Prefs.nextTip(this, loadingTips.length)]);

        if(adDisabled)
        {
            // With ads off, no timeout or start time is needed; the fallback simply appears after
            // the minimum time.
            scheduleBackUpAd(minLoadingTimeMs);
        }
        else
        {
            // If no callback cancels it first, the timeout shows the fallback after
            // maxLoadingTimeMs.
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new MaxTimeTask(), maxLoadingTimeMs);
            startTimeMs = System.currentTimeMillis();
        }

        adPending=true;
    }

    private void scheduleBackUpAd(long time)
    {
        if(backUpTimer==null)
            backUpTimer = new Timer();
        else
            backUpTimer.cancel();
        // The task is kept on backUpTimer so onDestroy can cancel it.
        backUpTimer.schedule(new BackUpAdTask(), time);
    }

    @Override
    protected void onDestroy()
    {
        // Cancelling every timer keeps tasks from firing after the activity is gone.
        if(timeoutTimer!=null)
            timeoutTimer.cancel();
        if (backUpTimer!=null)
            backUpTimer.cancel();
        if (minTimeTimer!=null)
            minTimeTimer.cancel();
        if (interstitial!=null)
            interstitial.destroy();
        super.onDestroy();
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial)
    {
        // Ignored once the fallback is up, so an interstitial never covers it.
        if(backUpShown) return;
        boolean ready = this.interstitial.isReady();
        if(ready)
        {
            if(timeoutTimer!=null)
                timeoutTimer.cancel();
            // Example: with a 3000 ms minimum and a load at 1200 ms, MinTimeTask runs 1800 ms
            // later; past the minimum but not visible, nothing shows here and onPause has already
            // armed the return to main.
            long elapsedTime = System.currentTimeMillis()-startTimeMs;
            // now show the ad at the appropriate time
            if(elapsedTime < minLoadingTimeMs)
            {
                // show only after minLoadingTime has passed
                minTimeTimer = new Timer();
                minTimeTimer.schedule(new MinTimeTask(), (minLoadingTimeMs-elapsedTime));
            }
            else if(isVisible)
            {
                // show ad immediately
                showInterstitial();
            }
        }
        else
        {
            // loaded but not ready: treat as a failure
            onInterstitialFailed(interstitial, MoPubErrorCode.UNSPECIFIED);
        }
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode)
    {
        // Example: with a 3000 ms minimum and a failure at 500 ms, the fallback is scheduled 2500
        // ms later.
        if(timeoutTimer!=null)
            timeoutTimer.cancel();

        long loadingElapsedTime = System.currentTimeMillis()-startTimeMs;
        long timeLeft = minLoadingTimeMs - loadingElapsedTime;
        // wait at least minLoadingTime before showing back up ad
        if(loadingElapsedTime< minLoadingTimeMs)
        {
            scheduleBackUpAd(timeLeft);
        }
        else
        {
            if(isVisible)
                showBackUpAd();
        }
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial)
    {

    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial)
    {

    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial)
    {
        // Closing the interstitial ends the loading flow.
        goToMain();
    }

    /**
     * Key in this activity's private preferences holding the next fallback index to try.
     */
    static final String BACKUP_AD_INDEX_KEY="loading.backupadindex";

    @Override
    protected void onResume()
    {
        super.onResume();
        MoPub.onResume(this);
        isVisible = true;

        // stop the mouse service if the user requested to remove animal
        if(animalRemovedRequested)
        {
            // Reset so the service stop happens only once per request.
            animalRemovedRequested=false;
            Intent serviceIntent = new Intent(this, MouseService.class);
            stopService(serviceIntent);
        }

        // A user who left while an ad was pending lands on the main activity instead of the
        // loading screen.
        if(returnToMainPending) goToMain();
    }

    @Override
    protected void onPause()
    {
        isVisible = false;
        // Once an ad is showing adPending is false, so the pause caused by the interstitial does
        // not trigger a return to main.
        if(adPending)
        {
            returnToMainPending = true;
            adPending=false;
        }
        super.onPause();
        MoPub.onPause(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // create new timer that animates the loading dots
        dotsTimer = new Timer();
        // A cancelled java.util.Timer cannot be reused, so each onStart makes a new one, which
        // onStop cancels; the first tick comes after one interval.
        dotsTimer.schedule(new DotsTask(), dotsChangeTimeMs, dotsChangeTimeMs);
    }

    @Override
    protected void onStop()
    {
        if(dotsTimer != null)
            dotsTimer.cancel();
        super.onStop();
        MoPub.onStop(this);
    }

    private void goToMain()
    {
        Intent intent = new Intent(this, MainActivity.class);
        // clear the task so the "back" button wont lead to Loading activity
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Tells the main activity that the animal was removed in this launch.
        if(animalRemoved) intent.putExtra("com.just4funmobile.main.animalWasRemoved", true);
        startActivity(intent);
    }

    private void initMoPub()
    {
        sdkInitPending=false;
        if(!MoPub.isSdkInitialized())
            MoPub.initializeSdk(this, new SdkConfiguration.Builder(getString(R.string.mopub_interstitial_phone_id)).build(), new SdkInitializationListener() {
                @Override
                public void onInitializationFinished()
                {
                    // Loads only if onCreate deferred the load, then clears the flag so it runs
                    // once.
                    if(sdkInitPending)
                    {
                        sdkInitPending = false;
                        interstitial.load();
                    }
                }
            });
    }

    private View backUpView;

    private void showBackUpAd()
    {
        // Guards against the timeout, MinTimeTask and failure paths each trying to show the
        // fallback.
        if(backUpShown) return;

        // Prefers the interstitial if it became ready before this call.
        if(interstitial!=null && interstitial.isReady())
        {
            showInterstitial();
            return;
        }

        backUpShown = true;

        //// init shared prefs
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor;

        //// get ad index, skipping apps that are already installed
        backUpAdIndex = prefs.getInt(BACKUP_AD_INDEX_KEY, 0);
        // Advances at most size minus one steps past installed apps. Example with three apps,
        // saved index 1 and every app installed: index moves to 2, then wraps to 0, then the loop
        // stops and app 0 is shown.
        for(int i=PromoAppLists.DEFAULT_AD_APPS.size()-1
            ;MarketLauncher.isInstalled(this, PromoAppLists.DEFAULT_AD_APPS.get(backUpAdIndex))
                && i>0
            ;i--)
        {
            backUpAdIndex++;
            if(backUpAdIndex>PromoAppLists.DEFAULT_AD_APPS.size()-1 )
                backUpAdIndex=0;
        }

        //// set ad image view
        ImageView imageView = (ImageView) backUpView.findViewById(R.id.iv_backup_ad);
        int resId = PromoAppLists.DEFAULT_AD_APPS.get(backUpAdIndex).getFullscreenImageId(this);
        imageView.setImageResource(resId);

        //// position close button
        ImageView closeButton = (ImageView) findViewById(R.id.image_closebutton);
        // The drawable's intrinsic size drives the aspect-fit math in positionCloseButton.
        Rect imgSize = AppUtils.getResourceSize(this,resId);

        positionCloseButton(imageView, closeButton, imgSize);

        //// save the next backup ad index to prefs
        editor = prefs.edit();
        // Stores the following index, wrapping: with three apps and index 2 shown, 0 is saved for
        // next time.
        int nextAdIndex = backUpAdIndex + 1;
        if(nextAdIndex > PromoAppLists.DEFAULT_AD_APPS.size()-1 )
            nextAdIndex=0;
        editor.putInt(BACKUP_AD_INDEX_KEY, nextAdIndex);
        editor.commit();

        backUpView.setVisibility(View.VISIBLE);

        // Clearing adPending means a later pause no longer forces the jump to main.
        adPending=false;
    }

    private void showInterstitial()
    {
        // Dismissal of the shown interstitial is what leads on to the main activity.
        interstitial.show();
        adPending=false;
    }

    private boolean shouldRemoveAnimal()
    {
        // True when the stored start-pressed flag was set, which is then cleared, or when the
        // launch intent carries the remove-animal extra.
        boolean result = false;
        boolean startButtonPressed = Prefs.isPressedStart(this);
        if(startButtonPressed)
        {
            result = true;
            Prefs.setPressedStart(this, false);
        }
        Bundle args = this.getIntent().getExtras();
        if(args!=null && args.getBoolean("com.just4funmobile.loading.removeAnimal", false))
            result = true;
        return result;
    }

    /** Position close button according to info in resources. **/
    private void positionCloseButton(ImageView backUpImage, ImageView closeButton, Rect image)
    {
        // Places the close button on the displayed image, assuming it is scaled to fit and
        // centered inside the view; the app's position fractions pick the point on the scaled
        // image.
        int backImgLeft = backUpImage.getLeft();
        int backImgTop = backUpImage.getTop();
        // Without a bitmap, right and bottom keep the cached values, so the change check below
        // fails and the button is not moved.
        int right = backUpAdBounds[2];
        int bottom = backUpAdBounds[3];

        if(backUpImage.getDrawable()!=null)
        {
            Bitmap bitmap = ((BitmapDrawable) backUpImage.getDrawable()).getBitmap();
            if(bitmap!=null)
            {
                right = backUpImage.getWidth();
                bottom = backUpImage.getHeight();
            }
        }

        // frame its parent and check if the offsets, width and height have changed
        if(backUpAdBounds[2]!=right
                ||backUpAdBounds[3]!=bottom )
        {
            // update
            backUpAdBounds[0]=backImgLeft;
            backUpAdBounds[1]=backImgTop;
            backUpAdBounds[2]=right;
            backUpAdBounds[3]=bottom;

            // add offsets in case there was an image and it was resized
            float xOffset=0, yOffset=0, wider, taller;
            float scaledWidth = right, scaledHeight = bottom;
            // Example: a 1080x1920 view and a 1080x1600 image give wider 1.0 and taller 1.2, so
            // scaledHeight is 1600 and yOffset 160.
            wider = (float) backUpAdBounds[2] / image.width();
            taller = (float) backUpAdBounds[3] / image.height();
            if(wider<taller)
            {
                // adjust the y
                scaledHeight = image.height() * wider;
                yOffset = (backUpAdBounds[3] - scaledHeight)/2.0f;
            }
            else if (wider>taller)
            {
                // adjust the x
                scaledWidth = image.width() * taller;
                xOffset = (backUpAdBounds[2] - scaledWidth)/2.0f;
            }

            // Continuing the example with position {0.9, 0.05}: x is left plus 972 and y is top
            // plus 160 plus 80.
            int closeButtonX=(int)(xOffset)+backUpAdBounds[0]+(int)(PromoAppLists.DEFAULT_AD_APPS.get(backUpAdIndex).position[0]*scaledWidth);
            int closeButtonY=(int)(yOffset)+backUpAdBounds[1]+(int)(PromoAppLists.DEFAULT_AD_APPS.get(backUpAdIndex).position[1]*scaledHeight);

            // position the close button compensating for half the size of the button
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();

            // Subtracting half the size centers the button on the computed point.
            params.leftMargin = closeButtonX-params.width/2;
            params.topMargin = closeButtonY-params.height/2;

            // cap margins
            if(params.leftMargin+params.width > ((View)closeButton.getParent()).getWidth())
                params.leftMargin = ((View)closeButton.getParent()).getWidth()-params.width;
            if(params.leftMargin<0)
                params.leftMargin=0;

            if(params.topMargin+params.height > ((View)closeButton.getParent()).getHeight())
                params.topMargin = ((View)closeButton.getParent()).getHeight()-params.height;
            if(params.topMargin<0)
                params.topMargin=0;

            closeButton.setLayoutParams(params);
        }
    }
}
