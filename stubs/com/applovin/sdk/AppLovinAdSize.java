/* Stand-in for the AppLovin SDK (an ad network client, not rebuilt here): the banner size. */
package com.applovin.sdk;

public class AppLovinAdSize {

    /**
     * Only BANNER, and it carries no width or height.
     */
    public static final AppLovinAdSize BANNER = new AppLovinAdSize();
}
