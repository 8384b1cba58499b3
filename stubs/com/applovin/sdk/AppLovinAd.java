/* Stand-in for the AppLovin SDK (an ad network client, not rebuilt here): one ad. */
package com.applovin.sdk;

public interface AppLovinAd {
}
