/* Stand-in for the AppLovin SDK (an ad network client, not rebuilt here): ad clicks. */
package com.applovin.sdk;

public interface AppLovinAdClickListener {

    void adClicked(AppLovinAd ad);
}
