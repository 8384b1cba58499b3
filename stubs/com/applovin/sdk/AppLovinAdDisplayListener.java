/* Stand-in for the AppLovin SDK (an ad network client, not rebuilt here): ad display events. */
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {

    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
