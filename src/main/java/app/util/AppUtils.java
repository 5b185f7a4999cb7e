/*
 * Static helpers that read device and resource facts, and that build or launch view intents; none
 * of them keep state between calls.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

public class AppUtils {

  public static Rect getResourceSize(Context context, int resourceId) {
    BitmapFactory.Options opts = new BitmapFactory.Options();
    // Only the bounds are decoded, so no bitmap memory is allocated and the returned Rect holds
    // just the out width and height.
    opts.inJustDecodeBounds = true;
    BitmapFactory.decodeResource(context.getResources(), resourceId, opts);
    return new Rect(0, 0, opts.outWidth, opts.outHeight);
  }

  public static int getSmallestScreenWidthDp(Context context) {
    return context.getResources().getConfiguration().smallestScreenWidthDp;
  }

  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager connectivityManager
        = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    // getActiveNetworkInfo returns null when there is no default network, which counts as
    // unavailable here.
    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
  }

  public static void openTwitterProfile(Context context, String profileName) {
    try {
      // Tries the app's URI scheme first. If no activity handles it, startActivity throws and the
      // web profile URL is tried; a failure there is ignored.
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + profileName)));
    } catch (Exception e) {
      try {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.twitter.com/" + profileName)));
      } catch (Exception e1) {
        //No Intent available to handle action
      }
    }
  }

  public static Intent createFacebookPageIntent(PackageManager packageManager, String profileUrl,
                                                String profileId) {
    try {
      //Check if the Facebook app is installed on the phone.
      packageManager.getPackageInfo("com.facebook.katana", 0);
      if (packageManager.getApplicationInfo("com.facebook.katana", 0).enabled)
        return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + profileId));
      else
        // Disabled Facebook application.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(profileUrl));
    } catch (Exception e) {
      return new Intent(Intent.ACTION_VIEW, Uri.parse(profileUrl));
    }
  }

  public static final String getStoreName(String storeName) {
    // Any value other than the two matched names maps to the default store name; a null argument
    // throws.
    if (storeName.equals("samsung")) return "Samsung Galaxy Store";
    else if (storeName.equals("huawei")) return "Huawei AppGallery";
    else return "Google Play";
  }

  public static int[] getScreenSize(Context context) {
    WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    int width, height;
    // Display.getSize exists from API 13; older releases use the getWidth and getHeight calls
    // instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
      Point screenSize = new Point();
      manager.getDefaultDisplay().getSize(screenSize);
      width = screenSize.x;
      height = screenSize.y;
    } else {
      Display display = manager.getDefaultDisplay();
      width = display.getWidth();
      height = display.getHeight();
    }
    return new int[] { width, height };
  }

}
