/*
 * Drives DetailActivity under Robolectric against one MockWebServer, which answers both the config
 * URL and the item's image and zip links. Each test builds fresh activities through
 * StartDetail.open, then uses idleUntil to pump the main looper until answers posted from OkHttp
 * threads have been handled. It then checks views, files, notifications, toasts and the paths the
 * server saw.
 */
package com.lanvezo.skin_goku.activity;

import static com.lanvezo.skin_goku.activity.StartDetail.icon;
import static com.lanvezo.skin_goku.activity.StartDetail.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.applovin.adview.AppLovinAdView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.lanvezo.skin_goku.R;
import com.lanvezo.skin_goku.Server.Server;
import com.unity3d.services.banners.BannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Maps a path to its canned answer. Any path not put here gets a 404, which is how the
     * missing-file and no-config cases are made.
     */
    private final Map<String, MockResponse> routes = new ConcurrentHashMap<>();
    /**
     * Every path the server was asked for, including those answered with 404. It is written on the
     * server's threads and read on the test thread, hence the concurrent collections.
     */
    private final List<String> requested = new CopyOnWriteArrayList<>();

    @Before
    public void serve() throws Exception {
        // The download tests write under external storage, so the permission is granted before
        // every test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requested.add(request.getPath());
                return routes.getOrDefault(request.getPath(), new MockResponse().setResponseCode(404));
            }
        });
        server.start();
        // The screen reads its config from /config on this server, and each test sets what that
        // path answers through routes.
        Server.Server_Url = server.url("/config").toString();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * html and images are fixed here. A null val leaves the back-to-main path off.
     */
    private DetailActivity open(String id, String tittle, String link, String val) {
        return StartDetail.open(new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("id", id).putExtra("tittle", tittle).putExtra("html", "Skin <b>Goku</b>")
                .putExtra("images", server.url("/goku.png").toString()).putExtra("link", link).putExtra("val", val));
    }

    /**
     * Item 1, titled Goku, whose link is the given path on the mock server.
     */
    private DetailActivity open(String link) {
        return open("1", "Goku", server.url(link).toString(), null);
    }

    private static String text(DetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The title comes from the tittle extra. The WebView is expected to load a fixed prefix
     * followed by the html extra with its tags stripped, so Skin <b>Goku</b> becomes Skin Goku.
     */
    private static void assertShowsItem(DetailActivity activity) {
        assertEquals("Goku", ((CollapsingToolbarLayout) activity.findViewById(R.id.aa)).getTitle());
        assertEquals("https://htmlpreview.github.io/?Skin Goku",
                shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void opensItem() throws Exception {
        DetailActivity activity = open("/goku.zip");
        assertShowsItem(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dow).getVisibility());
        // The image request is recorded even though /goku.png has no route and gets a 404.
        idleUntil(() -> requested.contains("/goku.png"));
        assertTrue(requested.contains("/goku.png"));
        // An empty link hides the download button.
        assertEquals(View.GONE, open("2", "Goku", "", null).findViewById(R.id.dow).getVisibility());
    }

    @Test
    public void favouriteToggleIsStored() {
        DetailActivity activity = open("/goku.zip");
        assertEquals("ic_favorite_putih", icon(activity));
        activity.findViewById(R.id.fav).performClick();
        // Each open builds a new activity, so a fresh screen showing ic_favorite_merah proves the
        // click was stored in the database and not only in the view. A different id keeps
        // ic_favorite_putih.
        assertEquals("ic_favorite_merah", icon(open("/goku.zip")));
        assertEquals("ic_favorite_putih", icon(open("2", "Vegeta", "", null)));
        // Clicking again on the first activity deletes the row, so the next fresh screen is back
        // to ic_favorite_putih.
        activity.findViewById(R.id.fav).performClick();
        assertEquals("ic_favorite_putih", icon(open("/goku.zip")));
    }

    @Test
    public void downloadWritesZipAndNotifies() throws Exception {
        // 12 bytes repeated 300 times gives 3600 bytes, shown below as 3.6 kB.
        byte[] zip = "PK-skin-goku".repeat(300).getBytes();
        routes.put("/goku.zip", new MockResponse().setBody(new Buffer().write(zip)));
        DetailActivity activity = open("/goku.zip");
        activity.findViewById(R.id.dow).performClick();
        idleUntil(() -> text(activity, R.id.dow).equals("Download Selesai"));
        assertEquals("Download Selesai", text(activity, R.id.dow));
        assertEquals("3.6 kB", text(activity, R.id.total));
        assertEquals("Cek file nya di folder * Download/Skin Goku *", text(activity, R.id.has));
        // The saved file is named after the tittle extra plus .zip and sits in Download/Skin Goku
        // under external storage.
        assertArrayEquals(zip, Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "Download/Skin Goku/Goku.zip").toPath()));
        assertEquals(1, shadowOf(activity.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void downloadErrors() throws Exception {
        DetailActivity missing = open("/missing.zip");
        missing.findViewById(R.id.dow).performClick();
        idleUntil(() -> text(missing, R.id.dow).equals("Download Gagal"));
        assertEquals("Download Gagal", text(missing, R.id.dow));

        // A tittle containing ../ must fail before any request is made. The assert runs right
        // after the click with no idling, and later /escape.zip is checked to have had no request.
        DetailActivity escaping = open("2", "../x", server.url("/escape.zip").toString(), null);
        escaping.findViewById(R.id.dow).performClick();
        assertEquals("Download Gagal", text(escaping, R.id.dow));

        // 20000 bytes are sent 8192 at a time every 200 ms, so the download lasts long enough for
        // a second click while unduh is showing.
        routes.put("/slow.zip", new MockResponse().setBody(new Buffer().write(new byte[20_000]))
                .throttleBody(8192, 200, TimeUnit.MILLISECONDS));
        DetailActivity busy = open("/slow.zip");
        busy.findViewById(R.id.dow).performClick();
        idleUntil(() -> busy.findViewById(R.id.unduh).getVisibility() == View.VISIBLE);
        // A click during a running download only shows the toast, and the frequency check below
        // proves no second request was made.
        busy.findViewById(R.id.dow).performClick();
        assertEquals("Sedang mendownload", ShadowToast.getTextOfLatestToast());
        idleUntil(() -> text(busy, R.id.dow).equals("Download Selesai"));
        assertEquals(0, Collections.frequency(requested, "/escape.zip"));
        assertEquals(1, Collections.frequency(requested, "/slow.zip"));

        // The same slow body, but the connection drops mid-body, so the failure comes after the
        // download has started.
        routes.put("/broken.zip", new MockResponse().setBody(new Buffer().write(new byte[20_000]))
                .throttleBody(8192, 200, TimeUnit.MILLISECONDS).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        DetailActivity broken = open("/broken.zip");
        broken.findViewById(R.id.dow).performClick();
        idleUntil(() -> text(broken, R.id.dow).equals("Download Gagal"));
        assertEquals(View.VISIBLE, broken.findViewById(R.id.unduh).getVisibility());
        // After a failure the button starts over, making a second request for the same path.
        broken.findViewById(R.id.dow).performClick();
        idleUntil(() -> Collections.frequency(requested, "/broken.zip") == 2);
        assertEquals(2, Collections.frequency(requested, "/broken.zip"));
    }

    @Test
    public void bannersFollowConfig() throws Exception {
        // switch_ads 1 selects Unity. The container starts empty, as noBannerForOtherConfig shows,
        // and is expected to gain two children, the second a BannerView.
        routes.put("/config", new MockResponse().setBody(
                "{\"switch_ads\":\"1\",\"unity_ads\":[{\"placement_banner\":\"a\"},{\"placement_banner\":\"b\"}]}"));
        ViewGroup unity = open("/goku.zip").findViewById(R.id.Banner);
        idleUntil(() -> unity.getChildCount() == 2);
        assertTrue(unity.getChildCount() == 2 && unity.getChildAt(1) instanceof BannerView);

        // switch_ads 2 selects AppLovin. The added view's layout params must pin its bottom to the
        // bottom of its container.
        routes.put("/config", new MockResponse().setBody(
                "{\"switch_ads\":\"2\",\"applovin\":[{\"zone_banner\":\"a\"},{\"zone_banner\":\"b\"}]}"));
        ViewGroup applovin = open("/goku.zip").findViewById(R.id.banner_programmatic_layout);
        idleUntil(() -> applovin.getChildCount() == 2);
        assertTrue(applovin.getChildCount() == 2 && applovin.getChildAt(1) instanceof AppLovinAdView);
        assertEquals(R.id.banner_programmatic_layout,
                ((ConstraintLayout.LayoutParams) applovin.getChildAt(1).getLayoutParams()).bottomToBottom);
    }

    @Test
    public void noBannerForOtherConfig() throws Exception {
        // An unknown switch_ads value, and then a config with no switch_ads key, must add no
        // banner and show no toast.
        routes.put("/config", new MockResponse().setBody(
                "{\"switch_ads\":\"3\",\"unity_ads\":[{\"placement_banner\":\"a\"}],\"applovin\":[{\"zone_banner\":\"a\"}]}"));
        DetailActivity other = open("/goku.zip");
        routes.put("/config", new MockResponse().setBody("{\"unity_ads\":[{\"placement_banner\":\"a\"}]}"));
        DetailActivity keyMissing = open("/goku.zip");
        // A path is recorded when the server receives the request, before the answer reaches the
        // client. So the test sleeps and idles once more to let both answers be handled.
        idleUntil(() -> Collections.frequency(requested, "/config") == 2);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, StartDetail.banners(other) + StartDetail.banners(keyMissing));
        assertNull(ShadowToast.getLatestToast());

        // Without a route the config gets a 404, which the screen reports with a connection toast.
        routes.remove("/config");
        open("/goku.zip");
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Check Your Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOpensMainOnlyWithVal() {
        // Without val, back only finishes and starts nothing.
        DetailActivity plain = open("/goku.zip");
        plain.onBackPressed();
        assertTrue(plain.isFinishing());
        assertNull(shadowOf(plain).getNextStartedActivity());

        DetailActivity fromMain = open("1", "Goku", "", "main");
        fromMain.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(fromMain).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fromMain.isFinishing());
    }

    @Test
    public void notificationReopensItem() throws Exception {
        DetailActivity activity = open("/goku.zip");
        // Sending the notification's content intent must start a DetailActivity showing the same
        // item, so the extras have to travel inside that intent.
        activity.showNotification("Download Goku Selesai", "Cek file");
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        notification.contentIntent.send();
        assertShowsItem(StartDetail.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
    }

    @Test
    public void formatFileSizeRules() {
        // Makes the decimal separator a dot, as the expected strings need.
        Locale.setDefault(Locale.US);
        // Zero and negative sizes give an empty string, and bytes show with no decimal. Units step
        // by 1000 with one decimal from kB up: 5000 is 5.0 kB and 1234567 is 1.2 MB.
        assertEquals("", DetailActivity.formatFileSize(0));
        assertEquals("", DetailActivity.formatFileSize(-1));
        assertEquals("999 B", DetailActivity.formatFileSize(999));
        assertEquals("5.0 kB", DetailActivity.formatFileSize(5000));
        assertEquals("1.2 MB", DetailActivity.formatFileSize(1234567));
    }
}
