/*
 * Shows one item handed in through intent extras: its image, its HTML text in a WebView, a
 * favorite toggle stored through Helper, and a button that downloads a zip into a per-app folder
 * under Download. onCreate reads the extras, opens the database and wires the buttons, while getup
 * fetches a remote config and adds a Unity or AppLovin banner. A download runs through unduh,
 * whose progress, completion and error callbacks update shared view fields and pro_load; on
 * completion showNotification posts a notification that reopens this screen with the same extras.
 * onDestroy closes the database that onCreate opened.
 */
package com.lanvezo.skin_goku.activity;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.core.view.ViewCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewDisplayErrorCode;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdkUtils;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;
import com.lanvezo.skin_goku.R;
import com.lanvezo.skin_goku.Server.Server;
import com.lanvezo.skin_goku.db.Helper;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.io.File;
import java.io.IOException;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Locale;

import maes.tech.intentanim.CustomIntent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The AppLovin listener interfaces are implemented so applovin() can register this activity itself
 * on each banner it creates.
 */
public class DetailActivity extends AppCompatActivity implements
        AppLovinAdLoadListener,
        AppLovinAdDisplayListener,
        AppLovinAdViewEventListener,
        AppLovinAdClickListener {

    /**
     * Mirrors whether idx is stored as a favorite: read from the database in onCreate and flipped
     * on each fab tap, so it decides whether the next tap deletes or inserts.
     */
    private boolean favorite;
    private Helper db;
    /**
     * Progress and total show the downloaded and expected sizes, dow is the download button, and
     * has tells where the finished file was saved.
     */
    private TextView Progress,dow,total,has;

    private WebView web_view;
    private ImageView imageView;
    /**
     * unduh is the progress panel shown while bytes arrive; hasil is the result panel shown once
     * the download completes.
     */
    private LinearLayout unduh;
    private RelativeLayout hasil;

    /**
     * Filled from intent extras in onCreate. pro_load stays null until the download reports
     * progress, and is null again once it fails.
     */
    private String idx,tittlex,htmlx,imagesx,linkx,pro_load=null,total_pro,val;
    /**
     * Request code for the second permission request below; the first request uses the literal 1.
     */
    private static final int PERMISSION_REQUEST_CODE = 1000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_detail);
        // requestPermissions is asynchronous: onCreate carries on at once, before the user has
        // answered.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_DENIED){
            Log.d("permission", "permission denied to WRITE_EXTERNAL_STORAGE - requesting it");
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            requestPermissions(permissions, 1);
        }

        // Repeats the same check under PERMISSION_REQUEST_CODE, and only calls requestPermissions
        // on API 23 and above.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_CODE);
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar_detail);
        setSupportActionBar(toolbar);

        // Starts the ad config fetch; its callback adds banners to containers that setContentView
        // has already inflated.
        getup();

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.aa);
        String title = getIntent().getStringExtra("tittle");
        collapsingToolbarLayout.setTitle(title);
        collapsingToolbarLayout.setCollapsedTitleTextColor(ContextCompat.getColor(this,R.color.white));
        collapsingToolbarLayout.setExpandedTitleColor(ContextCompat.getColor(this,R.color.purple_200));

        // idx and linkx are dereferenced further down, so the caller has to supply both the id and
        // link extras.
        idx = getIntent().getStringExtra("id");
        tittlex = getIntent().getStringExtra("tittle");
        htmlx = getIntent().getStringExtra("html");
        imagesx = getIntent().getStringExtra("images");
        // val only steers onBackPressed: null means an ordinary back, any other value means going
        // to MainActivity.
        val = getIntent().getStringExtra("val");
        linkx = getIntent().getStringExtra("link");

        // The HTML extra is reduced to plain text, which is appended as the query of the preview
        // URL loaded below.
        CharSequence sequence = HtmlCompat.fromHtml(getIntent().getStringExtra("html"), HtmlCompat.FROM_HTML_MODE_LEGACY);
        String htmlText = String.valueOf(sequence);

        // Shown while the WebView reports progress below 100 and dismissed at 100.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading Data...");
        progressDialog.setCancelable(false);

        web_view = findViewById(R.id.webView);
        FloatingActionButton fab = findViewById(R.id.fav);
        imageView = findViewById(R.id.imgDetail);
        dow = findViewById(R.id.dow);
        unduh = findViewById(R.id.unduh);
        hasil = findViewById(R.id.hasil);
        has = findViewById(R.id.has);
        Progress = findViewById(R.id.txtProgressPercent);
        total = findViewById(R.id.total);
        has.setSelected(true);
        // An empty link hides the download button; a missing link extra throws
        // NullPointerException here.
        if (linkx.equals("")){
            dow.setVisibility(View.GONE);
        }

        // Picasso fetches the image in the background and sets it on imageView when it arrives.
        Picasso.get().load(imagesx).into(imageView);

        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        web_view.getSettings().setBuiltInZoomControls(true);
        web_view.getSettings().setSupportZoom(true);
        web_view.getSettings().setLoadWithOverviewMode(true);
        web_view.getSettings().setUseWideViewPort(true);
        web_view.getSettings().setAllowContentAccess(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // a browser.
        web_view.setWebViewClient(new WebViewClient());
        web_view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        web_view.setScrollbarFadingEnabled(false);
        web_view.setScrollBarSize(20);
        web_view.getSettings().setDefaultFontSize(35);
        web_view.loadUrl("https://htmlpreview.github.io/?"+htmlText);
        web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // show() is called on every callback below 100; calling it on a dialog already
                // visible leaves it showing.
                if (progress < 100) {
                    progressDialog.show();
                }
                if (progress == 100) {
                    progressDialog.dismiss();
                }
            }
        });


        // The database stays open for the activity's whole life and is closed in onDestroy.
        db = new Helper(this);
        db.open();

        // Integer.valueOf throws NumberFormatException unless the id extra is a decimal integer,
        // for example "12".
        favorite = db.isFavorite(Integer.valueOf(idx));
        if (favorite){
            fab.setImageResource(R.drawable.ic_favorite_merah);
        }else {
            fab.setImageResource(R.drawable.ic_favorite_putih);
        }

        // Icon, database row and flag change together on each tap so they stay in step; deleteById
        // takes the id string, while isFavorite took the parsed int.
        fab.setOnClickListener(view -> {
            if (favorite){
                fab.setImageResource(R.drawable.ic_favorite_putih);
                db.deleteById(idx);
                favorite =false;
            }else{
                fab.setImageResource(R.drawable.ic_favorite_merah);
                favorite =true;
                db.insert(idx,tittlex,htmlx,imagesx,linkx);
            }

        });

        dow.setOnClickListener(view -> {
            // pro_load is set by the first progress callback. After that, taps only show the
            // toast until the download fails.
            if (pro_load==null) {
                // downloadDialog must be assigned before unduh(), which dismisses it on every
                // outcome.
                downloadDialog = ProgressDialog.show(DetailActivity.this,"Memuat data","Silahkan tunggu...",true);
                unduh();
            } else {
                Toast.makeText(DetailActivity.this,"Sedang mendownload",Toast.LENGTH_SHORT).show();
            }
        });

        // mkdirs also creates the Download directory itself if it is missing, so unduh can write
        // into this folder.
        File folder = new File(Environment.getExternalStorageDirectory(), "/Download/"+getString(R.string.app_name));
        if (!folder.exists()) {
            folder.mkdirs();
            Log.e("directory", "folder Created");
        }else
            Log.e("directory", "folder already exists");



    }

    /**
     * Assigned by the dow click handler just before unduh() runs; unduh dismisses it on every
     * outcome.
     */
    ProgressDialog downloadDialog;
    /**
     * Fetches the remote JSON config: switch_ads "1" adds one Unity banner per unity_ads entry,
     * "2" adds one AppLovin banner per applovin entry, and any other value adds none.
     */
    public void getup() {
        AndroidNetworking.get(Server.Server_Url)
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing key makes getString throw JSONException, which the catch
                            // below swallows, so no banner is added.
                            if (response.getString("switch_ads").equals("1")) {
                                JSONArray jsonArray = response.getJSONArray("unity_ads");
                                // Each entry adds another banner to the same container, so an
                                // array of two entries yields two banners.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    unity(object.getString("placement_banner"));
                                }
                            }else if (response.getString("switch_ads").equals("2")){
                                JSONArray jsonArray = response.getJSONArray("applovin");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    applovin(object.getString("zone_banner"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onError(ANError anError) {
                        // A failed fetch only shows a toast; the rest of the screen works without
                        // banners.
                        Toast.makeText(DetailActivity.this,"Check Your Internet Connection",Toast.LENGTH_SHORT).show();

                    }
                });

    }

    /**
     * Hold the most recent Unity banner and its container; each unity() call overwrites them.
     */
    BannerView bottomBanner;
    RelativeLayout bottomBannerView;
    /**
     * Creates a 320 by 50 Unity banner for the given placement, adds it to the Banner container
     * and starts loading it.
     */
    public void unity(String str) {
        bottomBanner = new BannerView(this, str, new UnityBannerSize(320, 50));
        bottomBannerView = findViewById(R.id.Banner);
        bottomBannerView.addView(bottomBanner);
        bottomBanner.load();

    }
    /**
     * Builds an AppLovin banner for the given zone, full width and 50 dp tall, pins it to the
     * bottom of banner_programmatic_layout, then requests an ad.
     */
    public void applovin(String str) {
        AppLovinAdView adView = new AppLovinAdView( AppLovinAdSize.BANNER, str,this);
        adView.setAdLoadListener(this);
        adView.setAdDisplayListener(this);
        adView.setAdViewEventListener(this);
        adView.setAdClickListener(this);
        // ConstraintSet connects views by id, so the banner needs a generated one.
        adView.setId( ViewCompat.generateViewId() );

        ConstraintLayout parentLayout = findViewById( R.id.banner_programmatic_layout );

        int adWidth = ConstraintLayout.LayoutParams.MATCH_PARENT;
        int adHeight = AppLovinSdkUtils.dpToPx( this, 50 );

        parentLayout.addView( adView, new ConstraintLayout.LayoutParams( adWidth, adHeight ) );

        ConstraintSet constraintSet = new ConstraintSet();
        // clone copies the constraints of the children present now, so the view has to be added
        // first.
        constraintSet.clone( parentLayout );

        constraintSet.connect( adView.getId(), ConstraintSet.BOTTOM, R.id.banner_programmatic_layout, ConstraintSet.BOTTOM, 0 );
        constraintSet.applyTo( parentLayout );

        adView.loadNextAd();
    }

    /**
     * Saves linkx as the title plus ".zip" in the app folder; callers must show downloadDialog
     * first, since every path here dismisses it.
     */
    public void unduh() {

        File folder = new File(Environment.getExternalStorageDirectory(), "/Download/"+getString(R.string.app_name));
        String name = tittlex+".zip";
        // Rejects names that resolve outside the folder, such as a title "../x" giving "../x.zip";
        // the dialog closes and the button reports failure.
        if (!isInsideFolder(folder, new File(folder, name))) {
            downloadDialog.dismiss();
            dow.setText("Download Gagal");
            return;
        }
        // Concatenating with "" turns the folder File into its path string.
        AndroidNetworking.download(linkx,""+folder,name)
                .setTag("download")
                .setPriority(Priority.MEDIUM)
                .build()
                .setDownloadProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long bytesDownloaded, long totalBytes) {
                        // Setting pro_load marks the download as running, so further dow taps show
                        // a toast instead of starting another.
                        pro_load = String.valueOf(bytesDownloaded);
                        total_pro = String.valueOf(totalBytes);
                        unduh.setVisibility(View.VISIBLE);
                        dow.setText("Mendownload...");
                        // Dismissing on each progress callback has no effect after the first one.
                        downloadDialog.dismiss();
                        Progress.setText(formatFileSize(bytesDownloaded));
                        total.setText(formatFileSize(totalBytes));

                    }
                })
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        downloadDialog.dismiss();
                        hasil.setVisibility(View.VISIBLE);
                        unduh.setVisibility(View.GONE);
                        dow.setText("Download Selesai");
                        // Removing the listener makes later taps do nothing; pro_load stays set.
                        dow.setOnClickListener(null);
                        has.setText("Cek file nya di folder * Download/"+getString(R.string.app_name)+" *");
                        String contentTitle = "Download "+getIntent().getStringExtra("tittle")+" Selesai";
                        String contentText = "Cek file nya di folder * Download/"+getString(R.string.app_name)+" *";

                        showNotification(contentTitle,contentText);
                    }

                    @Override
                    public void onError(ANError error) {
                        // Clearing pro_load lets the next tap start the download again.
                        pro_load = null;
                        downloadDialog.dismiss();
                        dow.setText("Download Gagal");
                        Log.d("Gagal", String.valueOf(error));
                    }
                });
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links; the appended separator
     * keeps a sibling such as "Download/App2" from matching the base "Download/App". Any
     * IOException counts as outside.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Formats a byte count in decimal units, for example 1500 gives "1.5 kB" and 250000 is divided
     * once to 250, so it gives "0.3 MB".
     */
    public static String formatFileSize(long size) {
        // Zero or negative sizes give an empty string.
        if (size <= 0) return "";
        if (size < 1000) {
            return size + " B";
        }
        // The iterator starts at 'k' because the final format divides by 1000 once more; each loop
        // pass divides by 1000 and moves one unit up.
        CharacterIterator ci = new StringCharacterIterator("kMGTPE");
        while (size >=  99999) {
            size /= 1000;
            ci.next();
        }

        // The default locale picks the decimal separator, so the result may read "1,5 kB".
        return String.format(Locale.getDefault(),"%.1f %cB", size / 1e3, ci.current());
    }

    /**
     * Fills the custom notification layout with the title, the message and the launcher icon.
     */
    private RemoteViews getCustomDesign(String title, String message) {
        RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(),
                R.layout.notification);
        remoteViews.setTextViewText(R.id.title, title);
        remoteViews.setTextViewText(R.id.message, message);
        remoteViews.setImageViewResource(R.id.icon, R.mipmap.ic_launcher);
        return remoteViews;
    }

    /**
     * Posts the download-finished notification, using the custom layout as its content and tapping
     * it reopens this screen.
     */
    public void showNotification(String title, String message) {
        Intent intent = new Intent(this, DetailActivity.class);
        String channel_id = "notification_channel";
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Copies every extra of this launch so that the reopened screen shows the same item.
        intent.putExtras(getIntent());
        PendingIntent pendingIntent
                = PendingIntent.getActivity(
                this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder builder
                = new NotificationCompat
                .Builder(getApplicationContext(), channel_id)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setVibrate(new long[] { 1000, 1000, 1000,
                        1000, 1000 })
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent)
                .setContent(getCustomDesign(title, message));
        NotificationManager notificationManager
                = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; creating one again with the same id does
        // not reset the existing channel.
        if (Build.VERSION.SDK_INT
                >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(
                            channel_id, getString(R.string.app_name),
                            NotificationManager.IMPORTANCE_HIGH));
        }
        // With the fixed id 0, each new notification replaces the previous one.
        notificationManager.notify(0, builder.build());
    }

    @Override
    protected void onDestroy() {
        // Closes the database that onCreate opened.
        db.close();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A null val gives a normal back; otherwise MainActivity is started and this screen
        // finishes. Both paths apply the fade transition.
        if (val==null){
            super.onBackPressed();
            CustomIntent.customType(DetailActivity.this,"fadein-to-fadeout");
        }else{
            startActivity(new Intent(getBaseContext(), MainActivity.class));
            CustomIntent.customType(DetailActivity.this,"fadein-to-fadeout");
            finish();
        }

    }

    /**
     * These AppLovin callbacks are required by the interfaces, but the banners need no handling
     * here.
     */
    @Override
    public void adReceived(AppLovinAd appLovinAd) {

    }

    @Override
    public void failedToReceiveAd(int i) {

    }

    @Override
    public void adDisplayed(AppLovinAd appLovinAd) {

    }

    @Override
    public void adHidden(AppLovinAd appLovinAd) {

    }

    @Override
    public void adClicked(AppLovinAd appLovinAd) {

    }

    @Override
    public void adOpenedFullscreen(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView) {

    }

    @Override
    public void adClosedFullscreen(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView) {

    }

    @Override
    public void adLeftApplication(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView) {

    }

    @Override
    public void adFailedToDisplay(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView, AppLovinAdViewDisplayErrorCode appLovinAdViewDisplayErrorCode) {

    }
}
