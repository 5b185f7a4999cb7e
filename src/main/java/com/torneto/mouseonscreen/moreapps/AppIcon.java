/*
 * Pairs an app index with its view state and finds its "apps_" drawable by name; getIdentifier
 * returns 0 when none exists.
 */
package com.torneto.mouseonscreen.moreapps;

import android.content.Context;

public class AppIcon {
    int index;
    int viewId;
    boolean hidden;

    public AppIcon(int index) {
        this.index = index;
    }

    public int getIconResId(Context context) {
        String name = "apps_" + index;
        int result = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return result;
    }
}
