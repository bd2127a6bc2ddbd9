/*
 * Wraps the app's private "preferences" SharedPreferences file to store three integers: the batch
 * size for loading more images, the rating-prompt counter and the total image count. One editor is
 * created up front and reused. Each save writes through it with a synchronous commit, and each
 * getter returns 0 when its key has never been written.
 */
package com.velbeto.dp.bbm.humor.AppPreferences;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

	private static final String APP_SHARED_PREFS = "preferences";
	private SharedPreferences appSharedPrefs;
	private SharedPreferences.Editor prefsEditor;

	public AppPreferences(Context context) {
		 this.appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,
		 Context.MODE_PRIVATE);
		 this.prefsEditor = appSharedPrefs.edit();
	}

	public int getDownloadPairNumber() {
		return appSharedPrefs.getInt("DownloadPairNumber", 0);
	}
	
	/**
	 * Returns true in every case, whatever commit reports.
	 */
	public boolean saveDownloadPairNumber(int pairnumber) {
		prefsEditor.putInt("DownloadPairNumber", pairnumber);
		 prefsEditor.commit();
		return true;
	}
	
	public boolean saveRateStart(int num) {
		prefsEditor.putInt("RateStart", num);
		 prefsEditor.commit();
		return true;
	}
	
	public int getRateStart() {
		return appSharedPrefs.getInt("RateStart", 0);
	}
	
	public boolean setDownloadCompleteNumber(int totalImages) {
		prefsEditor.putInt("TotalImages", totalImages);
		 prefsEditor.commit();
		return true;
	}
	
	public int getDownloadCompleteNumber() {
		return appSharedPrefs.getInt("TotalImages", 0);
	}
	
}
