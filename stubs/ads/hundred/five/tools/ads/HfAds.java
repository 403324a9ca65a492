/*
 * Stand-in for the hundred.five.tools.ads library, which is not rebuilt here: it shows no ads and
 * holds only the members MainActivity calls. Back presses go to the rate prompt.
 */
package hundred.five.tools.ads;

import android.app.Activity;

import vintage.audio.tools.soundbooster.AppRater;

public class HfAds {

	public interface OnSplashClose {
		void onSplashClose();
	}

	public HfAds(Activity activity, OnSplashClose onSplashClose) {
	}

	public void onCreate() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void loadAppNext() {
	}

	public void showAppOfTheDay() {
	}

	/** Returns true when the activity may handle Back itself: the rate prompt did not show. */
	public boolean onBackPressed(AppRater appRater) {
		return appRater.doRate();
	}
}
