/* Stand-in for the AppLovin SDK (an ad network client, not rebuilt here): why an ad failed to display. */
package com.applovin.adview;

/**
 * Has no constants, unlike the SDK's enum.
 */
public enum AppLovinAdViewDisplayErrorCode {
}
