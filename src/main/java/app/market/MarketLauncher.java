/*
 * Opens an app's store page, or a developer or seller page, in one of four store apps, following a
 * priority list given by the caller. A singleton built by getInstance checks once, in its
 * constructor, which store packages are installed, and keeps those flags and the fallback URL.
 * Later getInstance calls only replace the seller and publisher ids. openAppDetails and
 * openDeveloperPage walk the priority ids and call the private opener for each store that is
 * present, stopping at the first that reports success. Each opener first targets the store app's
 * own activity, and some then try a web URL; if nothing succeeds, the fallback URL is opened.
 */
package app.market;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * Meant to be a globally accessible singleton which opens app and developer pages
 * on Google Play Store, Amazon Appstore, Samsung Apps and Huawei AppGallery.
 *
 */
public class MarketLauncher
{
	/**
	 * Created by the first getInstance call and reused by every later one.
	 */
	private static MarketLauncher _instance = null;
	/**
	 * Read only by openSamsungSeller to build the SellerDetail deep link.
	 */
	private String _sellerId;
	/**
	 * Read by the Play and Amazon developer-page openers, for both the app link and the web URL.
	 */
	private String _publisherId;
	/**
	 * The four store flags are set once in the constructor, so a store installed after the first
	 * getInstance call is not seen by this instance.
	 */
	private boolean _hasAmazonStore = false;
	private boolean _hasPlayStore = false;
	private boolean _hasSamsungStore = false;
	private boolean _hasHuaweiStore = false;

	/**
	 * Opened when no store in the priority list succeeds; set only when the instance is first
	 * built.
	 */
	private String _fallbackUrl;
	
	/**
	 * context and fallbackUrl only matter on the first call; later values are ignored. sellerId
	 * and publisherId are overwritten on every call, so the most recent caller's ids apply to all
	 * users of the shared instance.
	 */
	public static MarketLauncher getInstance(final Context context,
			String sellerId, String publisherId, String fallbackUrl)
	{
		if (_instance == null)
		{
			_instance = new MarketLauncher(context, fallbackUrl);
		}
		_instance._publisherId = publisherId;
		_instance._sellerId = sellerId;
		return _instance;
	}

	/**
	 * private constructor; instances are obtained through getInstance
	 * together with publisher and seller ids
	 */
	private MarketLauncher(final Context context, final String fallbackUrl)
	{
		_hasPlayStore = isPackageInstalled("com.android.vending", context);
		_hasAmazonStore = isPackageInstalled("com.amazon.mShop.android", context);
		// Samsung counts as present if either of its two store packages exists, matching the two
		// packages accepted by openSamsungApp and openSamsungSeller.
		_hasSamsungStore = isPackageInstalled("com.sec.android.app.sns3", context) ||
				isPackageInstalled("com.sec.android.app.samsungapps", context);
		_hasHuaweiStore = isPackageInstalled("com.huawei.appmarket", context);
		_fallbackUrl = fallbackUrl;
	}
	
	/**
	 * Open an app package in the Google Play Store
	 */
	private boolean openPlayStoreApp(final Context context, final String packageName)
	{
		final Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + packageName));
		// ensure the market:// URL is handled by the Google Play store app
		ComponentName marketApp = null;
		final List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(intent, 0);
		
		for (final ResolveInfo currentInfo : matches)
		{
			final String packageId = currentInfo.activityInfo.applicationInfo.packageName;
			
			if (packageId.equals("com.android.vending"))
			{
				marketApp = new ComponentName(currentInfo.activityInfo.applicationInfo.packageName,
					currentInfo.activityInfo.name);
				
				// NEW_TASK lets startActivity work from a non-Activity context; CLEAR_TOP and
				// RESET_TASK_IF_NEEDED reuse or reset the store's existing task instead of
				// stacking new copies.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

				// Naming the component makes the intent explicit, so no chooser is shown.
				intent.setComponent(marketApp);
				context.startActivity(intent);
				
				return true;
			}
		}

		// Google Play app not available. Visit in the browser.
		Intent browser = new Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
		browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// The Play web page is tried whenever the Play activity is not among the matches; false
		// comes back only if no app handles the http link, which lets the caller move on to the
		// next store.
		try {
			context.startActivity(browser);
			return true;
		}
		catch (final ActivityNotFoundException e)
		{
			// No other compatible app is installed.
			return false;
		}
	}

	/**
	 * Open an app in the Samsung apps store (either Samsung Hub or Samsung Galaxy Apps)
	 */
	private boolean openSamsungApp(final Context context, final String packageName)
	{
		final Intent request;
		ComponentName samsungHub = null;
		
		request = new Intent(android.content.Intent.ACTION_VIEW,
			Uri.parse("samsungapps://ProductDetail/" + packageName));
									
		// Same lookup as for Play, but either Samsung store package is accepted, and the first one
		// in the match list wins.
		final List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(request, 0);
			
		for (final ResolveInfo currentInfo : matches)
		{
			final String packageId = currentInfo.activityInfo.applicationInfo.packageName;
				
			if (packageId.equals("com.sec.android.app.sns3") ||	// samsung hub
				packageId.equals("com.sec.android.app.samsungapps"))	// samsung galaxy apps
			{
				samsungHub = new ComponentName(currentInfo.activityInfo.applicationInfo.packageName,
					currentInfo.activityInfo.name);
					
				request.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				request.setComponent(samsungHub);

				context.startActivity(request);
				return true;
			}
		}

		// Samsung apps not available. Try browsing.		
		final Intent samsungBrowser = new Intent(android.content.Intent.ACTION_VIEW,
			Uri.parse("http://apps.samsung.com/appquery/appDetail.as?appId=" + packageName));
		
		samsungBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Reaching here means no Samsung store activity matched; false is returned only when the
		// web page cannot be shown either.
		try {
			context.startActivity(samsungBrowser);
			return true;
		}
		catch (final ActivityNotFoundException e)
		{ /* Drop through. */ }
		
		// couldn't open in the browser either...
		return false;
	}

	/**
	 * Priority ids are 0 for Play, 1 for Samsung, 2 for Amazon and 3 for Huawei; an unknown id or
	 * a store that is not installed is skipped. Example: priority {2, 0} on a device with only
	 * Play installed skips 2, opens Play and stops. An empty array goes straight to the fallback
	 * URL.
	 */
	public void openAppDetails(final Context context, final PromoApp app, int[] marketPriority)
	{
		boolean didOpen = false;
		
		// market ids: 0 = Play Store, 1 = Samsung, 2 = Amazon, 3 = Huawei
		for (int m: marketPriority)
		{
			if (m == 0 && _hasPlayStore)
			{
				didOpen = openPlayStoreApp(context, app.packageName);
			}
			else if (m == 2 && _hasAmazonStore)
			{
				didOpen = openAmazonApp(context, app.packageName);
			}
			else if (m == 3 && _hasHuaweiStore)
			{
				// Huawei also needs the app's product code; openHuaweiApp returns false when it is
				// null, so the loop continues.
				didOpen = openHuaweiApp(context, app.packageName, app.productCode);
			}
			else if (m == 1 && _hasSamsungStore)
			{
				// Samsung is looked up by the app's alternatePackage, not by packageName.
				didOpen = openSamsungApp(context, app.alternatePackage);
			}
			
			if (didOpen)
			{
				break;
			}
		}
		
		if (!didOpen)
		{
			// could not open either app store! open in the browser.
			final Intent intent = new Intent(Intent.ACTION_VIEW, 
				Uri.parse(_fallbackUrl));

			// setFlags replaces rather than adds, so only these two flags are set; MULTIPLE_TASK
			// together with NEW_TASK starts the fallback page in a fresh task.
			intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
					Intent.FLAG_ACTIVITY_NEW_TASK);

			try
			{
				// A missing handler is caught and ignored, so this method can end without opening
				// anything and without telling its caller.
				context.startActivity(intent);
			}
			catch (final ActivityNotFoundException e)
			{ /* browser not installed? */ }
		}
	}
	
	private boolean openHuaweiDeveloper(final Context context)
	{
		return false;
	}
	
	/**
	 * Searches Play for the publisher through the pub: query, falling back to the Play developer
	 * web page; both use the publisherId last passed to getInstance.
	 */
	private boolean openPlayDeveloper(final Context context)
	{
		ComponentName marketApp = null;
		
		final Intent intent = new Intent(Intent.ACTION_VIEW, 
				Uri.parse("market://search?q=pub:" + _publisherId));
		
		final List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(intent, 0);

		for (final ResolveInfo currentInfo : matches)
		{
			final String packageId = currentInfo.activityInfo.applicationInfo.packageName;

			if (packageId.equals("com.android.vending"))
			{
				marketApp = new ComponentName(currentInfo.activityInfo.applicationInfo.packageName,
					currentInfo.activityInfo.name);

				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

				intent.setComponent(marketApp);

				context.startActivity(intent);
				return true;
			}
		}
		
		// open in the browser
		final Intent browser = new Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/developer?id=" + _publisherId));
		
		browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		
		try {
			context.startActivity(browser);
			return true;
		}
		catch (final ActivityNotFoundException e)
		{
			// No other compatible app is installed.
			return false;
		}
	}
	
	/**
	 * Same priority walk and fallback as openAppDetails, but it calls the developer and seller
	 * page openers instead.
	 */
	public void openDeveloperPage(final Context context, int[] marketPriority)
	{
		boolean didOpen = false;
		
		// market ids: 0 = Play Store, 1 = Samsung, 2 = Amazon, 3 = Huawei
		for (int m: marketPriority)
		{
			if (m == 0 && _hasPlayStore)
			{
				didOpen = openPlayDeveloper(context);
			}
			else if (m == 2 && _hasAmazonStore)
			{
				didOpen = openAmazonDeveloper(context);
			}
			else if (m == 3 && _hasHuaweiStore)
			{
				didOpen = openHuaweiDeveloper(context);
			}
			else if (m == 1 && _hasSamsungStore)
			{
				didOpen = openSamsungSeller(context);
			}
			
			if (didOpen)
			{
				break;
			}
		}
		
		if (!didOpen)
		{
			// could not open either app store! open in the browser.
			final Intent intent = new Intent(Intent.ACTION_VIEW, 
					Uri.parse(_fallbackUrl));

			intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | 
				Intent.FLAG_ACTIVITY_NEW_TASK);

			try
			{
				context.startActivity(intent);
			}
			catch (final ActivityNotFoundException e)
			{ /* browser not installed? */ }
		}
	}
	
	/**
	 * Open a Samsung apps store page for a specific seller
	 */
	private boolean openSamsungSeller(final Context context)
	{
		final Intent samsungApp;
		
		samsungApp = new Intent(android.content.Intent.ACTION_VIEW, 
			Uri.parse("samsungapps://SellerDetail/" + _sellerId));

		// Unlike openSamsungApp this has no web fallback: it returns false when no Samsung store
		// activity handles the SellerDetail link, so the priority loop moves on.
		boolean found = false;

		final List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(samsungApp, 0);
		for (final ResolveInfo currentInfo : matches)
		{
			final String packageId = currentInfo.activityInfo.applicationInfo.packageName;

			if (packageId.equals("com.sec.android.app.sns3") ||	// samsung hub
				packageId.equals("com.sec.android.app.samsungapps"))	// samsung galaxy apps
			{
				final ComponentName samsungHub = new ComponentName(currentInfo.activityInfo.applicationInfo.packageName,
					currentInfo.activityInfo.name);

				samsungApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

				samsungApp.setComponent(samsungHub);

				found = true;
				// Stops at the first Samsung package found; the activity is started after the
				// loop, and only if one was found.
				break;
			}
		}

		if (found)
		{
			context.startActivity(samsungApp);
		}
		return found;
	}
	
	private boolean openAmazonApp(final Context context, final String packageName)
	{
		final Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse("amzn://apps/android?p=" + packageName));

		final List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(intent, 0);
		for (final ResolveInfo currentInfo : matches)
		{
			final String packageId = currentInfo.activityInfo.applicationInfo.packageName;

			if (packageId.equals("com.amazon.mShop.android"))
			{
				final ComponentName marketApp = new ComponentName(currentInfo.activityInfo.applicationInfo.packageName,
					currentInfo.activityInfo.name);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.setComponent(marketApp);
				context.startActivity(intent);
				return true;
			}
		}

		// Amazon app not available. Visit in the browser.
		Intent browser = new Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + packageName));
		browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		try {
			context.startActivity(browser);
			return true;
		}
		catch (final ActivityNotFoundException e)
		{
			// No other compatible app is installed.
			return false;
		}
	}

	private boolean openHuaweiApp(final Context context, final String packageName, final String appId)
	{
		Intent request = null;
		ComponentName marketApp = null;
		
		// A null appId skips this store entirely, even when the Huawei app is installed and could
		// open the package link.
		if (appId == null)
		{
			return false;
		}
		
		// The app link uses the package name; only the web fallback uses appId.
		request = new Intent(android.content.Intent.ACTION_VIEW,
			Uri.parse("appmarket://details?id=" + packageName));
									
		final List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(request, 0);
		for (final ResolveInfo currentInfo : matches)
		{
			final String packageId = currentInfo.activityInfo.applicationInfo.packageName;
				
			if (packageId.equals("com.huawei.appmarket"))
			{
				marketApp = new ComponentName(currentInfo.activityInfo.applicationInfo.packageName,
					currentInfo.activityInfo.name);					

				request.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				request.setComponent(marketApp);
				context.startActivity(request);

				return true;
			}
		}
		
		// Huawei app market not available. Visit in the browser.
		Intent browser = new Intent(android.content.Intent.ACTION_VIEW,
			Uri.parse("https://appgallery.cloud.huawei.com/marketshare/app/" + appId));
		browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
			Intent.FLAG_ACTIVITY_CLEAR_TOP |
			Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		try {
			context.startActivity(browser);
			return true;
		}
		catch (final ActivityNotFoundException e)
		{
			// No other compatible app is installed.
			return false;
		}
	}
	
	/**
	 * The s= query with showAll=1 lists the publisher's apps, both in the Amazon app link and in
	 * the web URL.
	 */
	private boolean openAmazonDeveloper(final Context context)
	{
		final Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse("amzn://apps/android?s=" + _publisherId + "&showAll=1"));
		
		final List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(intent, 0);
		
		for (final ResolveInfo currentInfo : matches)
		{
			final String packageId = currentInfo.activityInfo.applicationInfo.packageName;

			if (packageId.equals("com.amazon.mShop.android"))
			{
				final ComponentName marketApp = new ComponentName(currentInfo.activityInfo.applicationInfo.packageName,
					currentInfo.activityInfo.name);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.setComponent(marketApp);
				context.startActivity(intent);
				return true;
			}
		}
		
		// Amazon app not available. Visit in the browser.
		Intent browser = new Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse("http://www.amazon.com/gp/mas/dl/android?s=" + _publisherId + "&showAll=1"));
		browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		try {
			context.startActivity(browser);
			return true;
		}
		catch (final ActivityNotFoundException e)
		{
			// No other compatible app is installed.
			return false;
		}
	}

	/**
	 * Returns true if either package of the provided app is currently
	 * installed.
	 */
	public static boolean isInstalled(final Context context, final PromoApp app)
	{
		// Both packages are always checked, and either one being present makes the result true.
		final boolean amazonInstalled = isPackageInstalled(app.alternatePackage, context);
		final boolean androidInstalled = isPackageInstalled(app.packageName, context);
		
		return amazonInstalled || androidInstalled;
	}
	
	/**
	 * Boolean to check if a package is installed
	 */
	public static boolean isPackageInstalled(String package_name, Context context)
	{
		PackageManager pm = context.getPackageManager();
		try
		{
			// getPackageInfo throws NameNotFoundException for an unknown package, which becomes
			// false; GET_ACTIVITIES only widens the returned info and does not change the check.
			pm.getPackageInfo(package_name, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
}
