/* Stand-in for the AppLovin SDK (an ad network client, not rebuilt here): ad load results. */
package com.applovin.sdk;

public interface AppLovinAdLoadListener {

    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
