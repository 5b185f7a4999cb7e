/*
 * Persists the app's settings and small bits of state in one private SharedPreferences file, each
 * value under its own key with a matching getter and setter. Every setter opens an editor, writes
 * one value and calls commit, which writes synchronously on the calling thread; its boolean result
 * is dropped. Getters supply a default when a key was never written, so behaviour on a fresh
 * install comes from those defaults. MoreApps relies on the rotation time and index pair to pace
 * its icon rotation, and nextTipIndex is the only method that both reads and writes in one call.
 */
package com.torneto.mouseonscreen;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {


    /**
     * Stores the value as given, with no range check; getDelay returns 0 until this is first
     * called.
     */
    public static final void setDelay(Context context, int value) {
        SharedPreferences prefs = context.getSharedPreferences("mouseonscreen.shared.name", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("mouseonscreen.delay", value);
        edit.commit();
    }

    public static final int getDelay(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mouseonscreen.shared.name", Context.MODE_PRIVATE);
        return prefs.getInt("mouseonscreen.delay", 0);
    }

    public static final void setCustomDelay(Context context, int value) {
        SharedPreferences prefs = context.getSharedPreferences("mouseonscreen.shared.name", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("mouseonscreen.delay.custom", value);
        edit.commit();
    }

    /**
     * Falls back to 15 when nothing was stored; this key is separate from the plain delay, so each
     * can be set without touching the other.
     */
    public static final int getCustomDelay(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mouseonscreen.shared.name", Context.MODE_PRIVATE);
        return prefs.getInt("mouseonscreen.delay.custom", 15);
    }

    /**
     * Only ever writes true; nothing here clears the flag, so isRated stays true once set.
     */
    public static final void setRated(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mouseonscreen.shared.name", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("mouseonscreen.rated", true);
        edit.commit();
    }

    public static final boolean isRated(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mouseonscreen.shared.name", Context.MODE_PRIVATE);
        return prefs.getBoolean("mouseonscreen.rated", false);
    }

    /**
     * Takes no time argument and stamps the current wall-clock time in milliseconds; getRatedTime
     * yields 0 when this has never run, which callers can tell apart from any real stamp.
     */
    public static final void setRatedTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mouseonscreen.shared.name", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("mouseonscreen.rated.time", System.currentTimeMillis());
        edit.commit();
    }

    public static final long getRatedTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mouseonscreen.shared.name", Context.MODE_PRIVATE);
        return prefs.getLong("mouseonscreen.rated.time", 0);
    }

    public static final void setTransparentIcon(Context context, boolean b) {
        SharedPreferences prefs = context.getSharedPreferences("mouseonscreen.shared.name", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("mouseonscreen.transparent.icon", b);
        edit.commit();
    }

    public static final boolean isTransparentIcon(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mouseonscreen.shared.name", Context.MODE_PRIVATE);
        return prefs.getBoolean("mouseonscreen.transparent.icon", false);
    }

    public static final void setSoundEnabled(Context context, boolean b) {
        SharedPreferences prefs = context.getSharedPreferences("mouseonscreen.shared.name", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("mouseonscreen.sound", b);
        edit.commit();
    }

    /**
     * Defaults to true, so sound counts as on until a value is stored.
     */
    public static final boolean isSoundEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mouseonscreen.shared.name", Context.MODE_PRIVATE);
        return prefs.getBoolean("mouseonscreen.sound", true);
    }

    public static final void setEdge(Context context, int edge) {
        SharedPreferences prefs = context.getSharedPreferences("mouseonscreen.shared.name", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("mouseonscreen.edge", edge);
        edit.commit();
    }

    public static final int getEdge(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mouseonscreen.shared.name", Context.MODE_PRIVATE);
        return prefs.getInt("mouseonscreen.edge", 0);
    }

    /**
     * Like setRated, this only writes true, so the flag can be raised once and read back with
     * isRunsAtLeastOnce, whose default is false.
     */
    public static final void setRunsAtLeastOnce(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mouseonscreen.shared.name", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("antsonscreen.runs.at.least.once", true);
        edit.commit();
    }

    public static final boolean isRunsAtLeastOnce(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mouseonscreen.shared.name", Context.MODE_PRIVATE);
        return prefs.getBoolean("antsonscreen.runs.at.least.once", false);
    }

    /**
     * Unlike the once-only flags, this takes a value, so the pressed-start state can be cleared
     * again; its default is false.
     */
    public static final void setPressedStart(Context context, boolean b) {
        SharedPreferences prefs = context.getSharedPreferences("mouseonscreen.shared.name", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("mouseonscreen.pressed_start", b);
        edit.commit();
    }

    public static final boolean isPressedStart(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mouseonscreen.shared.name", Context.MODE_PRIVATE);
        return prefs.getBoolean("mouseonscreen.pressed_start", false);
    }

    /* Returns the stored tip index and advances the stored counter, wrapping to 0 at max. */
    public static final int nextTipIndex(Context context, int max) {
        SharedPreferences prefs = context.getSharedPreferences("mouseonscreen.shared.name", Context.MODE_PRIVATE);
        // current is the value handed back; it is 0 before the first call.
        int current = prefs.getInt("mouseonscreen.tip.counter", 0);
        int index = current + 1;
        // Example with max 3: stored 0 returns 0 and stores 1, stored 2 returns 2 and stores 0;
        // with max 1 or less the stored value is always reset to 0.
        if (index > max - 1) {
            index = 0;
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("mouseonscreen.tip.counter", index);
        edit.commit();
        // Returning the value read before the advance means the first tip shown is index 0.
        return current;
    }

    public static final int getSnakeSize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mouseonscreen.shared.name", Context.MODE_PRIVATE);
        return prefs.getInt("mouseonscreen.snakesize", 0);
    }

    public static final void setSnakeSize(Context context, int size) {
        SharedPreferences prefs = context.getSharedPreferences("mouseonscreen.shared.name", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("mouseonscreen.snakesize", size);
        edit.commit();
    }


    /**
     * Long.MIN_VALUE marks a time never stored; showRotatingApps checks for exactly this value to
     * start its two-minute window.
     */
    public static final long getOtherGamesRotationTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mouseonscreen.shared.name", Context.MODE_PRIVATE);
        return prefs.getLong("mouseonscreen.othergamesrotationtime", Long.MIN_VALUE);
    }

    /**
     * Stamps now rather than taking a value, so each call restarts the rotation window.
     */
    public static final void setOtherGamesRotationTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mouseonscreen.shared.name", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("mouseonscreen.othergamesrotationtime", System.currentTimeMillis());
        edit.commit();

    }

    public static final int getOtherGamesRotationIndex(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mouseonscreen.shared.name", Context.MODE_PRIVATE);
        return prefs.getInt("mouseonscreen.othergamesrotationindex", 0);
    }

    public static final void setOtherGamesRotationIndex(Context context, int index) {
        SharedPreferences prefs = context.getSharedPreferences("mouseonscreen.shared.name", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("mouseonscreen.othergamesrotationindex", index);
        edit.commit();
    }

    /**
     * Writes false into a key whose default is true, so isFirstTimeAppRun reports true on every
     * call until this runs once.
     */
    public static final void setFirstTimeAppRunDone(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mouseonscreen.shared.name", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("mouseonscreen.firstTimeAppRun", false);
        edit.commit();
    }

    public static final boolean isFirstTimeAppRun(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mouseonscreen.shared.name", Context.MODE_PRIVATE);
        return prefs.getBoolean("mouseonscreen.firstTimeAppRun", true);
    }
}
