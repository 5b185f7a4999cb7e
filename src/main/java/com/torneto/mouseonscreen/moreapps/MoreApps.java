/*
 * Describes a fixed table of seventeen other apps and shows those whose package is not reported
 * installed. The static ICONS array is shared state: markInstalledHidden rewrites each entry's
 * hidden flag, and both getApps and showRotatingApps read it afterwards. getApps returns AppInfo
 * entries for every visible app plus one closing entry built from string resources.
 * showRotatingApps fills a fixed set of ImageViews from a rotating start position saved in
 * AppPrefs, advancing it after two minutes, and wires each view to open its app's page. init must
 * run before showRotatingApps, since it supplies the view ids and the Prefs instance that call
 * needs.
 */
package com.torneto.mouseonscreen.moreapps;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.torneto.mouseonscreen.AppPrefs;
import com.torneto.mouseonscreen.R;

import java.util.ArrayList;

public class MoreApps {

    /**
     * Set by init and used only inside the click listeners built in showRotatingApps.
     */
    static Prefs prefs;
    /**
     * Ids of the ImageViews to fill, as given to init; its length caps how many icons
     * showRotatingApps shows and sets the rotation step.
     */
    static int[] iconViewIds;
    /**
     * Replaced with a new list on every showRotatingApps call, holding the icons placed into views
     * in slot order.
     */
    static ArrayList<AppIcon> visibleIcons;

    /**
     * Maps each app index 1 to 17 to its package; any other index yields the four-letter string
     * "null", not a null reference. getTitle and getDescription use the same numbering and must be
     * kept in step.
     */
    private static final String getPackageName(int appIndex) {
        String packageName = "null";
        switch (appIndex) {
            case 1:
                packageName = "com.torneto.snakeonscreen";
                break;
            case 2:
                packageName = "com.torneto.xrayscanner";
                break;
            case 3:
                packageName = "com.torneto.antsonscreen";
                break;
            case 4:
                packageName = "com.torneto.spiderinphone";
                break;
            case 5:
                packageName = "com.usefullapps.megazoomcamera";
                break;
            case 6:
                packageName = "com.torneto.firephonescreen";
                break;
            case 7:
                packageName = "com.jut4fun.geckoinphone";
                break;
            case 8:
                packageName = "com.torneto.virtualcola";
                break;
            case 9:
                packageName = "com.torneto.simplevoicechanger";
                break;
            case 10:
                packageName = "com.torneto.buginphone";
                break;
            case 11:
                packageName = "com.torneto.lizardinphone";
                break;
            case 12:
                packageName = "com.torneto.butterflyinphone";
                break;
            case 13:
                packageName = "com.torneto.earthworminphone";
                break;
            case 14:
                packageName = "com.torneto.frogwalkingonscreen";
                break;
            case 15:
                packageName = "com.torneto.ladybuginphone";
                break;
            case 16:
                packageName = "com.torneto.snailinphone";
                break;
            case 17:
                packageName = "com.torneto.flyinphone";
                break;
        }
        return packageName;
    }

    private static final String getTitle(int appIndex) {
        String str = "null";
        switch (appIndex) {
            case 1:
                str = "Snake On Screen Hissing Joke";
                break;
            case 2:
                str = "XRay Body Scanner Simulator";
                break;
            case 3:
                str = "Ants on screen funny joke";
                break;
            case 4:
                str = "Spider in phone funny joke";
                break;
            case 5:
                str = "Mega Zoom Camera";
                break;
            case 6:
                str = "Fire Phone Screen effect";
                break;
            case 7:
                str = "Gecko in Phone scary joke";
                break;
            case 8:
                str = "Virtual Cola drinking";
                break;
            case 9:
                str = "Easy Voice Changer";
                break;
            case 10:
                str = "Bug in Phone funny joke";
                break;
            case 11:
                str = "Lizard in phone funny joke";
                break;
            case 12:
                str = "Butterfly in Phone lovely joke";
                break;
            case 13:
                str = "Earthworm in phone slimy joke";
                break;
            case 14:
                str = "Frog walking on screen joke";
                break;
            case 15:
                str = "Ladybug in Phone Funny joke";
                break;
            case 16:
                str = "Snail in Phone best joke";
                break;
            case 17:
                str = "Fly in phone funny joke";
                break;
        }
        return str;
    }

    private static final String getDescription(int appIndex) {
        String str = "null";
        switch (appIndex) {
            case 1:
                str = "A snake is crawling on the screen of your phone.";
                break;
            case 2:
                str = "Turn your phone into an X-ray machine simulator.";
                break;
            case 3:
                str = "Very realistic Ants walks on the screen of your phone.";
                break;
            case 4:
                str = "Frightful spider walking on the screen of your phone!";
                break;
            case 5:
                str = "Take a photo even with x50 zoom. Download to check you zoom level.";
                break;
            case 6:
                str = "Fire simulator on the screen of your phone.";
                break;
            case 7:
                str = "Gecko is walking on the screen of your phone.";
                break;
            case 8:
                str = "Drink a virtual Cola using your mobile phone or a tablet";
                break;
            case 9:
                str = "Change your voice into voice of child, alien, robot or cyborg.";
                break;
            case 10:
                str = "Throw animated bugs on the screen of your mate's phone.";
                break;
            case 11:
                str = "Crawling lizard on the screen of your phone.";
                break;
            case 12:
                str = "A butterfly is flying on the screen of your phone.";
                break;
            case 13:
                str = "Slithery earthworm on the screen of your phone or tablet";
                break;
            case 14:
                str = "A green frog walks on the screen of your phone";
                break;
            case 15:
                str = "Ladybug walking on the screen of your phone - cool effect!";
                break;
            case 16:
                str = "A snail is crawling on the screen of your phone.";
                break;
            case 17:
                str = "Flies walking on the screen of your phone or tablet.";
                break;
        }
        return str;
    }

    /**
     * Holds each index 1 to 17 exactly once; this array order, not the numeric index, decides list
     * order in getApps and the rotation sequence. Entries are mutable and shared across all
     * callers.
     */
    public static final AppIcon[] ICONS = {
            new AppIcon(2),
            new AppIcon(3),
            new AppIcon(4),
            new AppIcon(6),
            new AppIcon(1),
            new AppIcon(5),
            new AppIcon(7),
            new AppIcon(8),
            new AppIcon(9),
            new AppIcon(10),
            new AppIcon(11),
            new AppIcon(12),
            new AppIcon(13),
            new AppIcon(14),
            new AppIcon(15),
            new AppIcon(16),
            new AppIcon(17),

    };


    public static void init(Context context, int[] viewIds) {
        iconViewIds = viewIds;
        prefs = Prefs.getInstance(context);
    }

    public static AppInfo[] getApps(Context context) {
        int appIndex = 0;
        // Refreshes every hidden flag first and counts the visible apps, so the array has one slot
        // per visible app plus the closing entry.
        int num = markInstalledHidden(context);
        AppInfo[] result = new AppInfo[num + 1];

        // Example: with 3 of 17 apps hidden, num is 14, this loop fills slots 0 to 13 in ICONS
        // order and slot 14 is filled below.
        for (int i = 0; i < ICONS.length; i++) {
            AppIcon a = ICONS[i];
            if (!a.hidden) {
                String iconname = "apps_list_" + a.index;
                int iconResId = context.getResources().getIdentifier(iconname, "drawable", context.getPackageName());
                result[appIndex] = new AppInfo(iconResId, getTitle(a.index),
                        getDescription(a.index), getPackageName(a.index));
                appIndex++;
                if (appIndex > result.length - 1) {
                    break;
                }
            }
        }
        // The last slot always gets this entry, so the list is never empty even when every app is
        // hidden; its package name is null, unlike the table entries.
        result[num] = new AppInfo(R.drawable.j4f_logo,
                context.getResources().getString(R.string.moreApps_j4fapps_title),
                context.getResources().getString(R.string.moreApps_j4fapps_desc), null);
        return result;
    }

    /**
     * Recomputes hidden for every icon on each call, so an app installed or removed since the last
     * call is picked up; returns how many stay visible.
     */
    private static int markInstalledHidden(Context context) {
        int num = 0;
        for (int i = 0; i < ICONS.length; i++) {
            ICONS[i].hidden = Prefs.isInstalled(getPackageName(ICONS[i].index), context);
            if (!ICONS[i].hidden) {
                num++;
            }
        }
        return num;
    }

    public static void showRotatingApps(final Activity activity) {
        long timeStamp = AppPrefs.getOtherGamesRotationTime(activity);
        // No time is stored yet, so the window starts now and no advance happens on this call.
        if (timeStamp == Long.MIN_VALUE) {
            timeStamp = System.currentTimeMillis();
            AppPrefs.setOtherGamesRotationTime(activity);
        }
        int index = AppPrefs.getOtherGamesRotationIndex(activity);

        // advance the rotation once two minutes have passed
        if (System.currentTimeMillis() - timeStamp > 120 * 1000) {
            // Moves the start forward by one less than the number of views, so when none are
            // hidden the last icon of the previous set leads the next one. Example with 4 views:
            // start 0 becomes 3. Past the last ICONS position the start resets to 0 instead of
            // wrapping by remainder, so 15 becomes 0, not 1.
            index += iconViewIds.length - 1;
            if (index > ICONS.length - 1) {
                index = 0;
            }
            AppPrefs.setOtherGamesRotationIndex(activity, index);
            // Restarts the two-minute window from this advance.
            AppPrefs.setOtherGamesRotationTime(activity);

        }

        // Refreshes hidden flags before choosing icons, so apps reported installed are skipped.
        markInstalledHidden(activity);
        visibleIcons = new ArrayList<AppIcon>();

        // Every slot is hidden first, so slots left unfilled when too few apps remain visible stay
        // invisible.
        for (int i = 0; i < iconViewIds.length; i++) {
            ImageView image = (ImageView) activity.findViewById(iconViewIds[i]);
            image.setVisibility(View.INVISIBLE);
        }

        int num = 0;
        // Walks at most ICONS.length positions from the saved start, wrapping to 0, so each icon
        // is looked at no more than once per call.
        for (int i = 0; i < ICONS.length; i++) {
            if (num >= iconViewIds.length) break;
            if (index > ICONS.length - 1) {
                index = 0;
            }

            final AppIcon icon = ICONS[index];
            if (!icon.hidden) {
                ImageView image = (ImageView) activity.findViewById(iconViewIds[num]);
                // A missing view still consumes its slot, because num advances below either way,
                // so later icons do not shift into it.
                if (image != null) {
                    visibleIcons.add(icon);

                    int iconResId = icon.getIconResId(activity);
                    image.setImageResource(iconResId);
                    image.setVisibility(View.VISIBLE);
                    image.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Looks up the package from the icon captured for this view, so each
                            // view opens its own app.
                            prefs.openAppPage(activity, getPackageName(icon.index));
                        }
                    });
                    // Records which view now shows this icon; a later call overwrites it.
                    icon.viewId = iconViewIds[num];
                }
                num++;
            }
            index++;
        }
    }
}
