/*
 * Runs a full-screen launch screen that downloads a JSON config, picks an ad network from it and
 * drives one button. fetchAdID fills the static ad IDs and adNetwork and sets the button label.
 * runSplashPage adds a banner once its delay passes. The click handler either opens MenuActivity
 * with an interstitial or, when labelled for rating, opens a store or web page from the config.
 * isClicked links that rating click to onRestart, which relabels the button and clicks it again,
 * so returning from the store continues into the menu.
 */
package com.calronex.meetnewpeople;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calronex.util.DownloadFileAsync;
import com.calronex.util.FirstTimePref;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Random;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private Button btnMenu;
    private RelativeLayout layoutAd;
    /**
     * Filled from the config's idBanner and idInterstitial keys; the init methods read them, so
     * they must be set before any ad is created.
     */
    public static String idBanner, idInterstitial;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private AdView mAdView;
    private com.facebook.ads.InterstitialAd mFbInterstitialAd;
    private com.facebook.ads.AdView mFbAdView;
    /**
     * Any value other than admob, compared ignoring case, selects the Facebook ad classes.
     */
    public static String adNetwork;
    private boolean isClicked = false;
    /**
     * Stays null until the config parses; the rating branch does nothing while it is null.
     */
    private JSONObject jsonObject = null;
    private final String RATING = "RATE 5 STAR FOR UNLOCK";
    private final String START = "START";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        // The download's response() runs on the main thread only after onCreate returns, so
        // btnMenu is assigned below in time for it to set the label.
        fetchAdID();
        // 6000 ms: a banner is added only if the config has parsed by then.
        runSplashPage(6000);
        btnMenu = findViewById(R.id.btnMenu);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v == btnMenu){
                    // The label doubles as the mode flag: any text other than RATING, case
                    // ignored, takes the menu path.
                    if(!btnMenu.getText().toString().equalsIgnoreCase(RATING)){
                        Intent intent = new Intent(getApplicationContext(),
                                MenuActivity.class);
                        // Starting an activity from the application context needs the new task
                        // flag.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // adNetwork is null while no config has been parsed; then no interstitial exists.
                        if ("admob".equalsIgnoreCase(adNetwork)) {
                            showInterstitial();
                        } else {
                            showFbInterstitial();
                        }
                    }else{
                        try{
                            if(jsonObject!=null){
                                // Clears the first-time flag before leaving, so the rating label
                                // is not offered again.
                                FirstTimePref.getInstances(MainActivity.this).saveFIRST();
                                // A pn value starting with http opens as a web page; any other
                                // value is treated as a package name and appended to the store
                                // details URI.
                                if(jsonObject.getString("pn").startsWith("http")){
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jsonObject.getString("pn"))));
                                }else {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + jsonObject.getString("pn"))));
                                }
                            }
                        }catch (Exception e){
                        }finally {
                            // Set even when the lookup or startActivity throws, so the next
                            // onRestart still moves on to the menu.
                            isClicked = true;
                        }
                    }
                }
            }
        });
    }

    private void fetchAdID() {
        new DownloadFileAsync(this) {
            @Override
            public void response() {
                try {
                    jsonObject = new JSONObject(response.trim());
                    // nextInt(10)+1 yields 1 to 10, so only 1, 2 or 3 pass: a 3 in 10 chance, and
                    // only when gp is "1" and the first-time flag is still true.
                    if((new Random().nextInt(10)+1)<4 && jsonObject.getString("gp").equalsIgnoreCase("1") && FirstTimePref.getInstances(MainActivity.this).getFIRST()){
                        btnMenu.setText(RATING);
                    }else{
                        btnMenu.setText(START);
                    }
                    // A missing key throws here and skips the remaining assignments and ad setup.
                    idBanner = jsonObject.getString("idBanner");
                    idInterstitial = jsonObject.getString("idInterstitial");
                    adNetwork = jsonObject.getString("adNetwork");
                    // Only the interstitial is created now; the banner waits for runSplashPage.
                    if (adNetwork.equalsIgnoreCase("admob")) {
                        initInterstitialAds();
                    } else {
                        initFbInterstitialAds();
                    }
                } catch (Exception e) {

                }
            }
        }.execute(System.getProperty("meetnewpeople.config", "https://files.example/ads/config.txt"));
    }

    private void initFbInterstitialAds() {
        mFbInterstitialAd = new com.facebook.ads.InterstitialAd(this, idInterstitial);
        mFbInterstitialAd.setAdListener(new AbstractAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                super.onInterstitialDismissed(ad);
                // Loading again on dismissal keeps a fresh ad ready for the next menu click.
                mFbInterstitialAd.loadAd();
            }
        });
        mFbInterstitialAd.loadAd();
    }

    private void showFbInterstitial() {
        if (mFbInterstitialAd != null && mFbInterstitialAd.isAdLoaded()) {
            mFbInterstitialAd.show();
        }
    }

    private void initFbBannerAds() {
        layoutAd = findViewById(R.id.LayoutAd);
        mFbAdView = new com.facebook.ads.AdView(this, idBanner, AdSize.BANNER_HEIGHT_50);
        layoutAd.addView(mFbAdView);
        mFbAdView.loadAd();
    }

    private void initBannerAds() {
        layoutAd = findViewById(R.id.LayoutAd);
        mAdView = new AdView(this);
        mAdView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        mAdView.setAdUnitId(idBanner);
        layoutAd.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);
    }

    private void initInterstitialAds() {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId(idInterstitial);
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Reloads after closing, as the Facebook listener does, so one is ready for the
                // next click.
                loadInterstitial();
            }
        });
        loadInterstitial();
    }

    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void showInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * After the delay, hides the splash and adds a banner for the configured network into
     * LayoutAd; no banner is added while no config has been parsed.
     */
    private void runSplashPage(int delay) {
        final ImageView splashImageView = findViewById(R.id.splashImageView);
        splashImageView.setVisibility(View.VISIBLE);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                splashImageView.setVisibility(View.GONE);
                if (adNetwork == null) {
                    return;
                }
                if (adNetwork.equalsIgnoreCase("admob")) {
                    initBannerAds();
                } else {
                    initFbBannerAds();
                }
            }
        }, delay);
    }

    @Override
    public void onPause() {
        // Only the AdMob banner is paused and resumed by this activity's lifecycle methods; both
        // banners are destroyed with it.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // performClick goes through the click listener; with the label reset to START it takes the
        // menu path and may show an interstitial.
        if(isClicked){
            btnMenu.setText(START);
            btnMenu.performClick();
            isClicked = false;
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (mFbAdView != null) {
            mFbAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }
}
