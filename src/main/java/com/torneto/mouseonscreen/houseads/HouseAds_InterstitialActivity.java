package com.torneto.mouseonscreen.houseads;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.PromoAppLists;
import app.util.AppUtils;
import app.market.MarketLauncher;

import com.torneto.mouseonscreen.R;

public class HouseAds_InterstitialActivity extends Activity {
    /**
     * MIN_VALUE marks unknown bounds. positionCloseButton only moves the button when the measured
     * size differs from the stored one.
     */
    private int[] adBounds = new int[]{Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};  // left, top, width, height
    private int backupAdIndex;
    private MarketLauncher marketLauncher;

    private void closeAd() {
        // Result codes broadcast by this screen are 0 for ad shown, 1 for ad clicked and 2 for
        // closed.
        sendResultBroadcast(2);
        finish();
    }

    private void showBackupAd() {
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        backupAdIndex = sp.getInt("loading.backupadindex", 0); // default 0

        // Skip apps that are already installed, moving to higher indices and wrapping around
        for (int i = PromoAppLists.DEFAULT_AD_APPS.size() - 1; MarketLauncher.isInstalled(this, PromoAppLists.DEFAULT_AD_APPS.get(backupAdIndex)) && i > 0; i--) {
            backupAdIndex++;
            if (backupAdIndex > PromoAppLists.DEFAULT_AD_APPS.size() - 1)
                backupAdIndex = 0;
        }

        // At most size-1 skips happen, so with every app installed an installed app is still
        // shown. Example: four apps, stored index 2, apps 2 and 3 installed, so app 0 is shown.
        int imageId = PromoAppLists.DEFAULT_AD_APPS.get(backupAdIndex).getFullscreenImageId(this);
        ImageView iv = (ImageView) findViewById(R.id.iv_backup_ad);
        iv.setImageResource(imageId);

        ImageView closeButton = (ImageView) findViewById(R.id.image_closebutton);
        Rect size = AppUtils.getResourceSize(this, imageId);
        // Placed once the image is laid out, so its size is known.
        iv.post(new Runnable() { @Override public void run() { positionCloseButton(iv, closeButton, size); } });

        // Prepare for next time
        int nextIndex = backupAdIndex + 1 > PromoAppLists.DEFAULT_AD_APPS.size() - 1 ? 0 : backupAdIndex + 1;
        // The next launch starts one past the shown app, wrapping: with five apps, showing app 4
        // stores 0.
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("loading.backupadindex", nextIndex);
        edit.commit();

        sendResultBroadcast(0);
    }

    @Override
    public void onBackPressed() {
        closeAd();
    }

    public void onClickBackUpAd(View v) {
        // Opens the store page of the app actually shown, not the stored next one.
        marketLauncher.openAppDetails(this, PromoAppLists.DEFAULT_AD_APPS.get(backupAdIndex), PromoAppLists.ORDER_A);
        sendResultBroadcast(1);
    }

    public void onClickExitBackUpAd(View v) {
        closeAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_houseads_interstitial);
        marketLauncher = MarketLauncher.getInstance(this, "YOUR_PUBLISHER_ID", PromoAppLists.NONE, "https://www.mobile-games.example/appsgames/");

        showBackupAd();
    }

    private void positionCloseButton(ImageView view, ImageView closeButton, Rect size) {
        int left = view.getLeft();
        int top = view.getTop();
        int width = adBounds[2];
        int height = adBounds[3];

        // once a bitmap is set use the view size, otherwise keep the stored size
        if (view.getDrawable() != null && ((BitmapDrawable) view.getDrawable()).getBitmap() != null) {
            width = view.getWidth();
            height = view.getHeight();
        }

        // Without a bitmap, width and height equal the stored values, so nothing is moved.
        if (adBounds[2] != width || adBounds[3] != height) {
            adBounds[0] = left;
            adBounds[1] = top;
            adBounds[2] = width;
            adBounds[3] = height;

            // We have the new bounds.  Now we need to scale the button to fit and place it
            // Compute a scaling.

            float imageAspectWidthHeight = (float) adBounds[2] / size.width();
            float viewAspectWidthHeight = (float) adBounds[3] / size.height();

            // dest = scale*src, so scale < 1 means dest is smaller than its src

            float scaleView;
            float newHeight;
            float newWidth;

            float offsetX;
            float offsetY;

            // Example: view 1000×1000, image 500×250. The factors are 2 and 4, so the scale is 2
            // and the image shows at 1000×500 with 250 px above and below.
            if (imageAspectWidthHeight < viewAspectWidthHeight) {
                // The image fits horizontally, so it is centered vertically
                scaleView = imageAspectWidthHeight;
                newWidth = width;
                newHeight = scaleView * size.height();

                offsetX = 0;
                offsetY = (adBounds[3] - newHeight) / 2;

            } else if (imageAspectWidthHeight > viewAspectWidthHeight) {
                // The image fits vertically, so it is centered horizontally
                scaleView = viewAspectWidthHeight;
                newHeight = height;
                newWidth = scaleView * size.width();

                offsetX = (adBounds[2] - newWidth) / 2;
                offsetY = 0;
            } else { // aspects are identical
                scaleView = imageAspectWidthHeight;
                newHeight = height;
                newWidth = width;

                offsetX = 0;
                offsetY = 0;
            }

            // We can now compute the x,y of loc in the view, which we'll convert to the coordinates
            // used by the layout margins

            RelativeLayout.LayoutParams closeLayoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
            // Centres the button on its fractional position within the shown image. With position
            // (0.9, 0.1), a 100 px button and the example above: leftMargin 900−50 = 850 and
            // topMargin 250+50−50 = 250, plus the view's own left and top.
            closeLayoutParams.leftMargin = (int) offsetX + adBounds[0] + (int) (PromoAppLists.DEFAULT_AD_APPS.get(backupAdIndex).position[0] * newWidth) - (closeLayoutParams.width / 2);
            closeLayoutParams.topMargin = (int) offsetY + adBounds[1] + (int) (PromoAppLists.DEFAULT_AD_APPS.get(backupAdIndex).position[1] * newHeight) - (closeLayoutParams.height / 2);

            // enforce placement into the bounds
            if (closeLayoutParams.leftMargin + closeLayoutParams.width > ((View) closeButton.getParent()).getWidth())
                closeLayoutParams.leftMargin = ((View) closeButton.getParent()).getWidth() - closeLayoutParams.width;
            // The right edge is clamped first, then the left, so a button wider than its parent
            // sticks to the left.
            if (closeLayoutParams.leftMargin < 0) closeLayoutParams.leftMargin = 0;

            if (closeLayoutParams.topMargin + closeLayoutParams.height > ((View) closeButton.getParent()).getHeight())
                closeLayoutParams.topMargin = ((View) closeButton.getParent()).getHeight() - closeLayoutParams.height;
            if (closeLayoutParams.topMargin < 0) closeLayoutParams.topMargin = 0;

            closeButton.setLayoutParams(closeLayoutParams);
        }
    }

    /**
     * Sent only to in-app receivers registered for this action; the result code is in the "msg"
     * extra.
     */
    private void sendResultBroadcast(int result) {
        Intent broadcastIntent = new Intent("Broadcast_interstitial_listener");
        broadcastIntent.putExtra("msg", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }
}
