/*
 * Rotates a list of promoted apps through a set of ImageViews. It persists the rotation start
 * index and the time of the last rotation in a private SharedPreferences file. getInstance creates
 * one shared object; displayApps then reads both stored values, advances the index once more than
 * two minutes have passed, refreshes each app's installed flag and fills the views with icons of
 * apps that are not installed. selectApps works separately and returns the uninstalled apps
 * followed by PromoApp.defaultApp.
 */
package app.market;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

/**
* Class responsible for rotating promo apps.
*/
public class PromoRotator {

  private String prefsName;
  private ArrayList<PromoApp> apps;
  private int[] marketPriority;
  private MarketLauncher marketLauncher;
  private int[] viewIds;

  private static PromoRotator instance;

  /**
   * Singleton: the prefs file name, apps, marketPriority and marketLauncher come from the first
   * construction only.
   */
  private PromoRotator(Context context, ArrayList<PromoApp> apps, int[] viewIds,
                       int[] marketPriority, MarketLauncher marketLauncher) {
    this.prefsName = "sharedname_" + context.getPackageName();
    this.apps = apps;
    this.viewIds = viewIds;
    this.marketPriority = marketPriority;
    this.marketLauncher = marketLauncher;
  }

  @SuppressLint("ApplySharedPref")
  private void saveRotationTime(Context context) {
    SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
    editor.putLong("sharedvalue.othergamesrotationtime", System.currentTimeMillis());
    editor.commit();
  }

  /**
   * Later calls replace only viewIds. Their apps, marketPriority and marketLauncher arguments are
   * ignored. There is no locking.
   */
  public static PromoRotator getInstance(Context context, ArrayList<PromoApp> apps, int[] viewIds,
                                         int[] marketPriority, MarketLauncher marketLauncher) {
    if (instance == null)
      instance = new PromoRotator(context, apps, viewIds, marketPriority, marketLauncher);
    else {
      instance.setViewIds(viewIds);
    }
    return instance;
  }

  private int countUninstalled(Context context, ArrayList<PromoApp> apps) {
    int count = 0;
    for (int i = 0; i < apps.size(); i++) {
      PromoApp promoApp = apps.get(i);
      promoApp.installed = MarketLauncher.isInstalled(context, promoApp);
      if (!promoApp.installed) count++;
    }
    return count;
  }

  private void setViewIds(int[] viewIds) {
    this.viewIds = viewIds;
  }

  private int getRotationIndex(Context context) {
    return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt("sharedvalue.othergamesrotationindex", 0);
  }

  public PromoApp[] selectApps(Context context, ArrayList<PromoApp> allAds) {
    int uninstalledCount = countUninstalled(context, allAds);
    // One extra slot holds the default app. With 6 apps of which 2 are installed, the array has 5
    // entries: the 4 uninstalled apps in list order, then defaultApp.
    PromoApp[] selectedApps = new PromoApp[uninstalledCount + 1];
    int j = 0;

    for (int i = 0; i < allAds.size(); i++) {
      PromoApp app = allAds.get(i);
      if (!app.installed) {
        selectedApps[j] = app;
        j++;
        if (j > selectedApps.length - 1) break;
      }
    }
    selectedApps[uninstalledCount] = PromoApp.defaultApp;
    return selectedApps;
  }

  public void displayApps(final Activity activity, int visibility) {
    long lastRotationTime = getRotationTime(activity);
    // Long.MIN_VALUE is the default when no time is stored, so on first use the clock starts now
    // and no rotation happens on this call.
    if (lastRotationTime == Long.MIN_VALUE) {
      lastRotationTime = System.currentTimeMillis();
      saveRotationTime(activity);
    }
    int rotationIndex = getRotationIndex(activity);

    // After more than 120000 ms, the start moves forward by one fewer than the view count. With 3
    // views, 6 apps and index 5, it becomes 7, which is past the last index 5, so it resets to 0
    // rather than wrapping to 1.
    if (System.currentTimeMillis() - lastRotationTime > 2 * 60 * 1000) {
      rotationIndex += (viewIds.length - 1);
      if (rotationIndex > apps.size() - 1) {
        rotationIndex = 0;
      }
      saveRotationIndex(activity, rotationIndex);
      saveRotationTime(activity);
    }

    countUninstalled(activity, apps);
    int placeholderImage = Integer.MIN_VALUE;
    if (apps.get(0) != null) placeholderImage = apps.get(0).getIconId(activity);
    // Every view first gets the visibility argument and the first app's icon, so any slot the loop
    // below leaves unfilled keeps that icon.
    for (int i : viewIds) {
      ImageView imageView = (ImageView) activity.findViewById(i);
      imageView.setVisibility(visibility);
      imageView.setImageResource(placeholderImage);
    }

    int j = 0;
    // Visits each app at most once, starting at rotationIndex and wrapping to 0, and stops once
    // every view has an app. Installed apps are skipped without using a view, while a view id that
    // is not found still uses up its slot because j is incremented either way.
    for (int i = 0; i < apps.size() && j < viewIds.length; i++) {
      if (rotationIndex > apps.size() - 1) rotationIndex = 0;
      final PromoApp app = apps.get(rotationIndex);

      if (!app.installed) {
        ImageView imageView = (ImageView) activity.findViewById(viewIds[j]);
        if (imageView != null) {
          imageView.setImageResource(app.getIconId(activity));
          imageView.setVisibility(View.VISIBLE);
          imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              marketLauncher.openAppDetails(activity, app, marketPriority);
            }
          });
        }
        j++;
      }
      rotationIndex++;
    }
  }

  public void hideApps(Activity activity) {
    displayApps(activity, View.INVISIBLE);
  }

  private long getRotationTime(Context context) {
    return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong("sharedvalue.othergamesrotationtime", Long.MIN_VALUE);
  }

  @SuppressLint("ApplySharedPref")
  private void saveRotationIndex(Context context, int rotationIndex) {
    SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
    editor.putInt("sharedvalue.othergamesrotationindex", rotationIndex);
    editor.commit();
  }
}
