/*
 * Stores the app's settings and counters in one private SharedPreferences file named by NAME.
 * Every accessor is static and opens that file again from the given context. Getters return a
 * fixed default when a key was never written, and setters write one key and commit before
 * returning. Stored values are found only by these exact key strings, so renaming one makes its
 * earlier value unreachable.
 */
package com.torneto.mouseonscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

@SuppressWarnings("ALL")
public class Prefs {

	private final static String NAME = "mouseonscreen.shared.name";
	private final static String FIRST_TIME_APP = "mouseonscreen.firstTimeAppRun";
    private final static String PRESSED_START = "mouseonscreen.pressed_start";
    private final static String DELAY = "mouseonscreen.delay";
    private final static String EDGE = "mouseonscreen.edge";
    private final static String RATED = "mouseonscreen.rated";
    private final static String RATED_TIME = "mouseonscreen.rated.time";
    private final static String MOUSEVIEW = "mouseonscreen.mouse_view";
    private final static String MOUSESIZE_TOP = "mouseonscreen.mousesize_top";
    private final static String MOUSESIZE_SIDE = "mouseonscreen.mousesize_side";
    private final static String SOUND = "mouseonscreen.sound";
    private final static String CUSTOM_DELAY = "mouseonscreen.delay.custom";
    private final static String TIP_COUNTER = "mouseonscreen.tip.counter";
    private final static String TRANSPARENT_ICON = "mouseonscreen.transparent.icon";
    private final static String PATHRANDOM = "mouseonscreen.path.random";
    private final static String LASTTIMEREMOVEADS =  "mouseonscreen..lastTimeRemoveAdsDialog";
    private final static String RUNSATLEASTONCE = "antsonscreen.runs.at.least.once";

	/**
	 * Holds no state; every member is static, so no instance is needed.
	 */
	public Prefs() {

	}

    public static final void setSound(Context ctx, boolean val) {
        SharedPreferences sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        Editor e = sp.edit();
        e.putBoolean(SOUND, val);
        // commit writes to storage before returning, unlike apply.
        e.commit();
    }

    public static final void setPressedStart(Context ctx, boolean val) {
        SharedPreferences sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        Editor e = sp.edit();
        e.putBoolean(PRESSED_START, val);
        e.commit();
    }

    public static final int getDelay(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Returns 0 until setDelay has stored a value.
        int val = sp.getInt(DELAY, 0);
        return val;
    }

    public static final void setDelay(Context ctx, int i) {
        SharedPreferences sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        Editor e = sp.edit();
        e.putInt(DELAY, i);
        e.commit();
    }

    public static final void setCustomDelay(Context ctx, int i) {
        SharedPreferences sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        Editor e = sp.edit();
        e.putInt(CUSTOM_DELAY, i);
        e.commit();
    }

    public static final void setEdge(Context ctx, int i) {
        SharedPreferences sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        Editor e = sp.edit();
        e.putInt(EDGE, i);
        e.commit();
    }

    /**
     * Epoch milliseconds written by setRatedTime, or 0 if it never ran.
     */
    public static final long getRatedTime(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        long val = sp.getLong(RATED_TIME, 0);
        return val;
    }

    public static final int getEdge(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        int val = sp.getInt(EDGE, 0);
        return val;
    }

    public static final boolean isPressedStart(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Reads false until setPressedStart stores true.
        boolean val = sp.getBoolean(PRESSED_START, false);
        return val;
    }

    public static final boolean isPathRandom(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Random path stays on until it is explicitly turned off.
        boolean val = sp.getBoolean(PATHRANDOM, true);
        return val;
    }

    public static final boolean hasRunAtLeastOnce(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        boolean val = sp.getBoolean(RUNSATLEASTONCE, false);
        return val;
    }

	public static final boolean isTransparentIcon(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// The transparent icon is off by default.
		boolean val = sp.getBoolean(TRANSPARENT_ICON, false);
		return val;
	}
	
	public static final boolean isRated(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		boolean val = sp.getBoolean(RATED, false);
		return val;
	}

    public static final void updateRemoveAdsTime(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        Editor e = sp.edit();
        // Records the current wall-clock time in milliseconds; getLastTimeRemoveAdsDialog reads it
        // back.
        e.putLong(LASTTIMEREMOVEADS, System.currentTimeMillis());
        e.commit();
    }

    public static final void setRated(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        Editor e = sp.edit();
        // Only ever writes true; no method in this class clears the rated flag.
        e.putBoolean(RATED, true);
        e.commit();
    }


    public static final void setRatedTime(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        Editor e = sp.edit();
        e.putLong(RATED_TIME, System.currentTimeMillis());
        e.commit();
    }

    public static final void setRunAtLeastOnce(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        Editor e = sp.edit();
        e.putBoolean(RUNSATLEASTONCE, true);
        e.commit();
    }

	public static final void setFirstTimeAppRunDone(Context ctx) {		
		SharedPreferences sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor e = sp.edit();
		// The flag reads as true by default and this stores false, so isFirstTimeAppRun returns
		// false from then on.
		e.putBoolean(FIRST_TIME_APP, false);
		e.commit();
		
	}

	public static final void setMouseView(Context ctx, int mt) {
		SharedPreferences sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor e = sp.edit();
		e.putInt(MOUSEVIEW, mt);
		e.commit();
	}
	
	public static final boolean isSound(Context ctx) {		
		SharedPreferences sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);				
		// Sound is on when never set.
		boolean val = sp.getBoolean(SOUND, true);
		return val;		
	}

    /**
     * Type 0 reads the top-view key and type 1 the side-view key; an unset top size or side size
     * falls back to its default from the integer resources.
     */
    public static final int getMouseSize(Context ctx, int type) {
        SharedPreferences sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        int topDefault = ctx.getResources().getInteger(R.integer.mouse_type_top_default_zoom);
        int sideDefault = ctx.getResources().getInteger(R.integer.mouse_type_side_default_zoom);
        int val = sp.getInt((type==0)? MOUSESIZE_TOP : MOUSESIZE_SIDE, (type!=1)? topDefault : sideDefault);
        return val;
    }

    public static final int getCustomDelay(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // The custom delay falls back to 15 when never stored.
        int val = sp.getInt(CUSTOM_DELAY, 15);
        return val;
    }

    public static final boolean isFirstTimeAppRun(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        boolean val = sp.getBoolean(FIRST_TIME_APP, true);
        return val;
    }

    public static final long getLastTimeRemoveAdsDialog(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        long val = sp.getLong(LASTTIMEREMOVEADS, 0);
        return val;
    }

    /**
     * Returns the stored counter and stores the next value, wrapping to 0 once it would reach
     * maximum. With maximum 3, successive calls return 0, 1, 2, 0. With maximum 1 or less, the
     * stored value is always written as 0.
     */
    public static final int nextTip(Context ctx, int maximum) {
		SharedPreferences sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		int val = sp.getInt(TIP_COUNTER, 0);
		int next = val + 1;
		if( next > maximum-1)
			next = 0;
		SharedPreferences.Editor e = sp.edit();
		e.putInt(TIP_COUNTER, next);
		e.commit();
		return val;
    }

    public static final void setPathRandom(Context ctx, boolean yes) {
        SharedPreferences sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        Editor e = sp.edit();
        e.putBoolean(PATHRANDOM, yes);
        e.commit();
    }

	public static final void setTransparentIcon(Context ctx, boolean yes) {
		SharedPreferences sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor e = sp.edit();
		e.putBoolean(TRANSPARENT_ICON, yes);
		e.commit();
	}

    public static final int getMouseView(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Defaults to 0, which selects the top-view size in MouseService.
        int val = sp.getInt(MOUSEVIEW, 0);
        return val;
    }

    public static final void setMouseSize(Context ctx, int val, int type) {
        SharedPreferences sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        Editor e = sp.edit();
        // Uses the same key choice as getMouseSize: type 0 writes the top-view size, and any other
        // type writes the side-view size.
        e.putInt((type==0)? MOUSESIZE_TOP : MOUSESIZE_SIDE, val);
        e.commit();
    }

}
