/* Stand-in for the Unity Ads SDK (an ad service, not rebuilt): an empty banner view of the asked
 * size that the screen can add and load; it shows no ad and contacts nothing. */
package com.unity3d.services.banners;

import android.app.Activity;
import android.view.View;

public class BannerView extends View {

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        setMinimumWidth(Math.round(size.width * density));
        setMinimumHeight(Math.round(size.height * density));
    }

    /**
     * Empty, where the SDK requests an ad.
     */
    public void load() {
    }
}
