/*
 * Holds the helpers DetailActivityTest shares, plus a start test that prints the screen. Callers
 * first build the screen with open, then pump the main looper with idleUntil while network answers
 * arrive. icon and banners read the favourite drawable and the number of banner views.
 */
package com.lanvezo.skin_goku.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.lanvezo.skin_goku.R;
import com.lanvezo.skin_goku.Server.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The start: does the host's part (the app's content providers, then DetailActivity from an
 * Intent) and prints what the screen shows. Runs only when named: -Dtest=StartDetail, with the
 * extras and the config URL as -D properties (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartDetail {

    /**
     * setup() takes the activity through create, start and resume before it is returned, so its
     * views are ready to query.
     */
    static DetailActivity open(Intent intent) {
        // A device starts the providers with the process; Robolectric does it on first use.
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.lanvezo.skin_goku.com.squareup.picasso").close();
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    /** Network answers reach the main looper as posted messages: run it until done, 10 s at most. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each pause, so one already true returns at once without
        // idling. On timeout it returns quietly, leaving the caller's own assert to report the
        // failure.
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Gives the entry name of the resource the fab's drawable came from, so tests compare names
     * rather than drawables.
     */
    static String icon(DetailActivity activity) {
        ImageView fab = activity.findViewById(R.id.fav);
        return activity.getResources().getResourceEntryName(shadowOf(fab.getDrawable()).getCreatedFromResId());
    }

    /**
     * Counts the children of both banner containers together. Zero means neither Unity nor
     * AppLovin added a view.
     */
    static int banners(DetailActivity activity) {
        return ((ViewGroup) activity.findViewById(R.id.Banner)).getChildCount()
                + ((ViewGroup) activity.findViewById(R.id.banner_programmatic_layout)).getChildCount();
    }

    @Test
    public void start() throws InterruptedException {
        Server.Server_Url = System.getProperty("config", "http://127.0.0.1:8000/skin%20goku.json");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        // Only extras given as system properties are put, so an absent one is missing from the
        // intent rather than empty.
        for (String extra : new String[]{"id", "tittle", "html", "images", "link", "val"}) {
            if (System.getProperty(extra) != null) {
                intent.putExtra(extra, System.getProperty(extra));
            }
        }
        DetailActivity activity = open(intent);
        // Either a banner or a toast, such as the one for a failed config request, ends the wait.
        // After 10 s the state is printed anyway.
        idleUntil(() -> banners(activity) > 0 || ShadowToast.getLatestToast() != null);
        TextView dow = activity.findViewById(R.id.dow);
        System.out.println("title:    " + ((CollapsingToolbarLayout) activity.findViewById(R.id.aa)).getTitle());
        System.out.println("web view: " + shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        System.out.println("favorite: " + icon(activity));
        System.out.println("download: " + dow.getText() + (dow.getVisibility() == View.VISIBLE ? " (shown)" : " (hidden)"));
        System.out.println("banners:  " + banners(activity) + ", toast: " + ShadowToast.getTextOfLatestToast());
    }
}
