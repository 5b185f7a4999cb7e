/*
 * Gates app launch on ad consent before MainActivity opens. Purchased users go straight through.
 * Otherwise it first guesses EU residence from the telephony country and then initialises MoPub.
 * Either the SDK callback or a 5-second fallback timer, whichever fires first, makes the decision,
 * and the SDK's gdprApplies overrides the local guess when it is known. EU users see ConsentDialog
 * unless an agree (0) or disagree (1) answer is already saved. Answers go to the
 * "shared_gdpr_info_mouse" preferences and on to MoPub, while a loading text cycles every 500 ms.
 */
package com.torneto.mouseonscreen.gdpr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.torneto.mouseonscreen.MainActivity;
import com.torneto.mouseonscreen.R;
import com.torneto.mouseonscreen.billing.PurchaseManager;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.PersonalInfoManager;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class GDPRCheckActivity extends Activity implements ConsentListener  {

	//region constants
	private static final String[] EU_COUNTRY_CODES = { "at", "be", "bg", "hr", "cy", "cz", "dk",
			"ee", "fi", "fr", "de", "gr", "hu", "ie", "it", "lv", "lt", "lu", "mt", "nl", "pl", "pt",
			"ro", "sk", "si", "es", "se", "gb" };
	//endregion constants

	//region fields
	String[] loadingTexts;
	TextView loadingText;
	Timer loadingTimer;
	Timer initTimer;
	/**
	 * Starts as the telephony guess and is replaced by the SDK answer when one arrives; both
	 * decision paths read it.
	 */
	boolean inEuCountry= false;
	/**
	 * Written only by DelayedCheckTask while it holds the activity's lock, and checked under that
	 * same lock in checkConsent.
	 */
	boolean timedOut= false;

	static private ConsentDialog consentDialog;
	//endregion fields



	//region override methods
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gdprcheck);

		// Purchased users skip consent completely; the method returns before any field, timer or
		// SDK setup happens.
		if (PurchaseManager.isPurchased(this)) {
			openMainActivity();
			finish();
			return;
		}

		loadingTexts= getResources().getStringArray(R.array.loading_txt);
		loadingText = (TextView)findViewById(R.id.txt_loading_gdpr);

		inEuCountry = isEuCountry();
		// The guess is stored at once, so isGdprCountry has a value even if the SDK never answers.
		saveGdprCountry(this, inEuCountry);

		initSdk();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the fallback here keeps it from opening MainActivity after this activity has
		// been destroyed.
		if (initTimer!=null) initTimer.cancel();
		initTimer= null;
		consentDialog= null;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new Timer is created on each start because a cancelled java.util.Timer cannot take new
		// tasks; with onStop, this keeps the text cycling only while the activity is visible.
		loadingTimer= new Timer();
		loadingTimer.schedule(new LoadingTextTask(), 500, 500);
	}

	@Override
	protected void onStop() {
		if (loadingTimer!=null) loadingTimer.cancel();
		super.onStop();
	}

	/**
	 * The override is empty, so the user cannot leave before the decision is made.
	 */
	@Override // disable the back button
	public void onBackPressed() {
	}
	//endregion override methods

	//region consent methods
	private void initSdk() {
		// If the SDK is already initialised, its callback will not come, so the decision is made
		// at once and no fallback timer is started.
		if (MoPub.isSdkInitialized()) {
			checkConsent();
			return;
		}

		MoPub.initializeSdk(
				this,
				new SdkConfiguration.Builder(getString(R.string.mopub_interstitial_phone_id))
						.withLegitimateInterestAllowed(false).build(),
				new SdkInitializationListener() {
					@Override
					public void onInitializationFinished() {
						checkConsent();
					}
				});

		// fall back to the locally detected country if the sdk does not answer in time
		initTimer= new Timer();
		initTimer.schedule(new DelayedCheckTask(), 5000);
	}

	/**
	 * Matches the lower-cased detected code exactly against the list; for example "FR" arrives as
	 * "fr" and matches, while a null or unknown code gives false.
	 */
	private boolean isEuCountry() {
		String countryCode = detectCountryCode(this);
		if (countryCode != null) {
			for (int i = 0; i < EU_COUNTRY_CODES.length; i++) {
				if (countryCode.compareTo(EU_COUNTRY_CODES[i])==0)
					return true;
			}
		}
		return false;
	}

	private synchronized void checkConsent() {
		// Whichever comes first, the SDK callback or the 5 s fallback, decides. After a timeout a
		// late SDK answer is ignored; otherwise the fallback timer is cancelled and dropped here,
		// under the same lock the fallback checks it with.
		if (timedOut) return;
		if (initTimer!=null) initTimer.cancel();
		initTimer= null;

		// gdprApplies returns a Boolean; null means the SDK does not know yet, and then the
		// telephony guess stays in place.
		PersonalInfoManager pim= MoPub.getPersonalInformationManager();
		if (pim.gdprApplies()!=null) {
			inEuCountry = pim.gdprApplies();
			saveGdprCountry(this, inEuCountry);
		}

		if (inEuCountry)
			maybeShowConsentDialog();
		else
			proceedWithoutConsent();
	}

	private void proceedWithoutConsent() {
		// 2 = consent not required
		saveConsentAnswer(this, 2);
		openMainActivity();
	}

	private void maybeShowConsentDialog() {
		int savedAnswer = getSavedConsentAnswer(this);
		// A stored 2 comes from a run that counted as non-EU, so the user is asked again now that
		// they count as EU; a stored 0 or 1 skips the dialog.
		boolean showAgain = savedAnswer==-1  || savedAnswer == 2;
		if (showAgain) {
			// This can run on the fallback timer thread, so the dialog is shown through the
			// main-thread check.
			showConsentDialogSafely(this, this);
			return;
		}
		openMainActivity();
	}

	@Override
	public void onConsentAnswer(int answer) {
		saveConsentAnswer(this, answer);

		// pass the answer to the MoPub sdk: agree grants consent, disagree revokes it
		PersonalInfoManager manager = MoPub.getPersonalInformationManager();
		// Without a manager, the answer is only stored locally.
		if (manager!=null) {
			if (answer == 0) manager.grantConsent();
			else manager.revokeConsent();
		}

		openMainActivity();
	}

	private void openMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		// Clearing the task removes this activity, so MainActivity becomes the root and back
		// cannot return here.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		this.startActivity(intent);
	}
	//endregion consent methods


	//region static methods
	private static void showConsentDialog(final Activity activity, final ConsentListener listener) {
		// The buttons map to answers 0 and 1, and ConsentDialog dismisses itself after calling the
		// listener.
		consentDialog = new ConsentDialog(activity);
		consentDialog.setPositiveButton(activity.getString(R.string.gdpr_dialog_button_agree), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onConsentAnswer(0);
			}
		});
		consentDialog.setNegativeButton(activity.getString(R.string.gdpr_dialog_button_disagree), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onConsentAnswer(1);
			}
		});
		consentDialog.setMessages(
				activity.getString(R.string.gdpr_consent_msg),
				activity.getString(R.string.gdpr_consent_decline_msg)
		);
		// A finishing activity gets no dialog, since its window is going away.
		if (!activity.isFinishing()) consentDialog.show();
	}

	public static void showConsentDialogSafely(final Activity activity,
											   final ConsentListener listener) {
		// If the caller is already on the main looper, the dialog is shown directly; otherwise the
		// call is posted with runOnUiThread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			showConsentDialog(activity, listener);
		} else {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					showConsentDialog(activity, listener);
				}
			});
		}
	}

	/**
	 * Returns -1 when no answer has been saved yet, or after clearConsentAnswer.
	 */
	public static int getSavedConsentAnswer(Context context) {
		SharedPreferences sp = context.getSharedPreferences("shared_gdpr_info_mouse", Context.MODE_PRIVATE);
		return sp.getInt("shared_gdpr_info.consentAnswer", -1);
	}

	public static void clearConsentAnswer(Context context) {
		SharedPreferences sp = context.getSharedPreferences("shared_gdpr_info_mouse", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit= sp.edit();
		// -1 is written rather than removing the key, which reads the same through
		// getSavedConsentAnswer; the stored answer time is left as it is.
		edit.putInt("shared_gdpr_info.consentAnswer", -1);
		edit.commit();
	}

	public static String detectCountryCode(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String simCountryCode= tm.getSimCountryIso();
			// CDMA phones use the SIM country and others use the network country; only a
			// two-letter value is accepted, and it is lower-cased with Locale.US.
			if (tm.getPhoneType()== TelephonyManager.PHONE_TYPE_CDMA) {
				if (simCountryCode != null && simCountryCode.length() == 2)
					return simCountryCode.toLowerCase(Locale.US);
			} else {
				String networkCode = tm.getNetworkCountryIso();
				if (networkCode != null && networkCode.length() == 2) {// network country code available
					return networkCode.toLowerCase(Locale.US);
				}
			}
		} catch (Exception e) {		}
		// Reached when no usable code was found or any exception was caught, so isEuCountry then
		// returns false.
		return null;
	}

	public static boolean isGdprCountry(Context context) {
		SharedPreferences sp = context.getSharedPreferences("shared_gdpr_info_mouse", Context.MODE_PRIVATE);
		// Returns false when saveGdprCountry has never run.
		return sp.getBoolean("shared_gdpr_info.isgdprcountry", false);
	}
	//endregion static methods

	//region private methods
	private void saveConsentAnswer(Context context, int answer) {
		SharedPreferences sp = context.getSharedPreferences("shared_gdpr_info_mouse", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit= sp.edit();
		edit.putInt("shared_gdpr_info.consentAnswer", answer);
		// The answer time is saved alongside the answer, and commit writes synchronously before
		// the next step opens MainActivity.
		edit.putLong("shared_gdpr_info.consentAnswer_time",  System.currentTimeMillis());
		edit.commit();
	}

	private void saveGdprCountry(Context context, boolean isGdprCountry) {
		SharedPreferences sp = context.getSharedPreferences("shared_gdpr_info_mouse", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit= sp.edit();
		edit.putBoolean("shared_gdpr_info.isgdprcountry", isGdprCountry);
		edit.commit();
	}
	//endregion private methods


	//region internal classes
	class LoadingTextTask extends TimerTask {
		/**
		 * Starting at -1 makes the first tick show index 0.
		 */
		private int currentIndex= -1;
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					currentIndex++;
					// Wraps around, so with three texts the index runs 0, 1, 2, 0, and the update
					// runs on the UI thread because it touches a view.
					if (currentIndex>loadingTexts.length-1) currentIndex= 0;
					loadingText.setText(loadingTexts[currentIndex]);
				}
			});
		}
	}

	class DelayedCheckTask extends TimerTask {
		@Override
		public void run() {
			// Marks the timeout so that a late SDK callback in checkConsent does nothing; a timer
			// that an SDK answer already dropped does nothing here.
			synchronized (GDPRCheckActivity.this) {
				if (initTimer == null) return;
				timedOut= true;
			}
			// Decides with the telephony guess because no SDK answer has arrived; this runs on the
			// timer thread.
			if (inEuCountry)
				maybeShowConsentDialog();
			else
				proceedWithoutConsent();
		}
	}
	//endregion internal classes
}
