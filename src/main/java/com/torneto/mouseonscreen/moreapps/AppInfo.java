/*
 * Holds one list entry's icon id, title, description and package name; the constructor takes the
 * package last.
 */
package com.torneto.mouseonscreen.moreapps;

public class AppInfo {
    public String packageName;
    public int iconResId;
    public String title;
    public String description;

    public AppInfo(int iconResId, String title, String description, String packageName) {
        this.packageName = packageName;
        this.iconResId = iconResId;
        this.title = title;
        this.description = description;
    }
}
