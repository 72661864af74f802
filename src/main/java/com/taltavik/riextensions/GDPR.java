/*
 * Decides whether personalised ads and tracking are allowed before the extensions initialize.
 * checkAgeConsent reads the age settings in ExtensionManager.config and either takes a configured
 * age, uses the age window or a stored age, or grants age consent outright. resolveConsent then
 * settles userConsent from stored preferences or by resolving the country on a background thread.
 * A true result means consent is settled now. False means the decision is pending or was handed to
 * applyUserAge, which calls initialize itself when resolveConsent returns true.
 */
package com.taltavik.riextensions;

import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

public class GDPR implements CountryListener{
	
	/**
	 * Assigned in resolveConsent before the thread starts, so getCountryListener is non-null
	 * inside that thread.
	 */
	public static CountryListener countryListener;
	
	/**
	 * Returns true for every code, null included, so a resolved country always grants consent.
	 */
	public static boolean isCountryAllowed(String country){
		return true;
	}

	public static String countryCode;

	/**
	 * Returns true when userConsent was set synchronously, either because age consent is missing
	 * or because a stored consent was reused. Returns false after starting the thread, which ends
	 * in ExtensionManager.initialize through onCountryResolved or its catch.
	 */
	public static boolean resolveConsent(){

		//if age consent flag is false then dont allow personalised ads
		if (!ExtensionManager.ageConsentGranted) {
			ExtensionManager.userConsent=false;
			Utility.savePreference("userConsent", "false");
			return true;
		}

		countryListener = new GDPR();
		// When no country was ever resolved, the stored consent is reset to NA so the reuse check
		// below cannot pass.
		if(Utility.getPreference("unknownCountry","NA").equalsIgnoreCase("NA"))
		    Utility.savePreference("userConsent","NA");
		// consent already stored for a known country: reuse it unless this is the first launch
		if(ExtensionManager.launchCount!=1 && !Utility.getPreference("unknownCountry","NA").equalsIgnoreCase("NA") && !Utility.getPreference("userConsent","NA").equalsIgnoreCase("NA"))
		{
			ExtensionManager.userConsent = Boolean.parseBoolean(Utility.getPreference("userConsent", "true"));
			return true;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					countryCode = Utility.getCountryCode();

					ExtensionManager.setCountry(countryCode);
					// A null or empty code stores NA, so the next launch resolves the country
					// again.
					if(countryCode != null && countryCode.isEmpty()==false)
						Utility.savePreference("unknownCountry", "true");
					else
						Utility.savePreference("unknownCountry", "NA");

					getCountryListener().onCountryResolved();
				} catch (Exception e) {
					e.printStackTrace();
					// On any failure, initialization still runs with whatever userConsent holds,
					// so startup does not stall.
					ExtensionManager.initialize(ExtensionManager.context, ExtensionManager.config);
				}
			}
		}).start();
		return false;
	}

	public static boolean checkAgeConsent(){
		if(ExtensionManager.config != null && ExtensionManager.config.containsKey("consent_age")){
			// The value is parsed through toString; a non-numeric value throws
			// NumberFormatException out of this method.
			int age = Integer.parseInt(ExtensionManager.config.get("consent_age").toString());
			AgeConsentPolicy.getInstance().dismiss();
			applyUserAge(age, true);
			return false;
		}else if(ExtensionManager.config != null && ExtensionManager.config.containsKey("RequestAgeConsent")){
			if(Boolean.parseBoolean(ExtensionManager.config.get("RequestAgeConsent").toString())){
				if(!AgeConsentPolicy.getInstance().hasUserAge())
					showAgeConsentWindow();
				else
					applyUserAge(AgeConsentPolicy.getInstance().getUserAge(), false);
				return false;
			}
			else {
				ExtensionManager.ageConsentGranted = true;
				AgeConsentPolicy.getInstance().dismiss();
				Debug.log("AGE CONSENT WINDOW NOT TO BE SHOWN FOR THIS PARTICULAR BUILD");
			}
		}else{
			ExtensionManager.ageConsentGranted = true;
			AgeConsentPolicy.getInstance().dismiss();
		}
		return resolveConsent();
	}

	public static void showAgeConsentWindow(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					// The window appears about three seconds later on this thread; an interrupted
					// sleep still shows it.
					Thread.sleep(3000);
				}catch (Exception e){
					e.printStackTrace();
				}
				AgeConsentPolicy.getInstance().show(false);
			}
		}).start();
	}
	
	public static void applyTrackingConsent(boolean value) {
		AdManager.setAdsEnabled(value);
		PushMessageManager.setUserConsent(value);
		AnalyticsManager.setUserConsent(value);
	}

	public static void applyUserAge(int age, boolean override){
		// Example: age 12 clears ageConsentGranted, resolveConsent sets userConsent false and
		// returns true, and initialize runs at once; age 13 grants it.
		if (age < 13) {
			ExtensionManager.ageConsentGranted = false;
		}else {
			ExtensionManager.ageConsentGranted = true;
		}
		// Only the override path persists anything; an age of 0 or below is not stored, but the
		// consent flag still is.
		if(override) {
			if (age > 0)
				Utility.savePreference("userAge", "" + age);
			Utility.savePreference("userAgeConsent", "" + ExtensionManager.ageConsentGranted);
		}
		if(resolveConsent()) {
			ExtensionManager.initialize(ExtensionManager.context, ExtensionManager.config);
		}
	}


	public static CountryListener getCountryListener(){
		return countryListener;
	}

	@Override
	public void onCountryResolved() {
		Utility.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ExtensionManager.userConsent = isCountryAllowed(countryCode);
				Utility.savePreference("userConsent", "" + ExtensionManager.userConsent);
				ExtensionManager.initialize(ExtensionManager.context, ExtensionManager.config);
			}
		});

	}
}
