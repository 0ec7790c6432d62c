/*
 * Stand-in for the old ad SDK: the ad listener's callbacks.
 */
package com.google.ads;

public interface AdListener {

	void onDismissScreen(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);

	void onLeaveApplication(Ad ad);

	void onPresentScreen(Ad ad);

	void onReceiveAd(Ad ad);
}
