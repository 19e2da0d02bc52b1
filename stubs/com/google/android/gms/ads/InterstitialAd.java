// Stand-in for the ad service's full-screen ad, which is not rebuilt here: it never has an ad
// loaded, and show() does nothing.
package com.google.android.gms.ads;

public class InterstitialAd {
	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
