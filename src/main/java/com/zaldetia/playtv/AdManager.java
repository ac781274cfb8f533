/*
 * Shows full-screen interstitial ads from three ad networks, AdMob, StartApp and AppLovin, and
 * adds an AdMob banner to dialogs. The constructor starts a load on each network at once. showAd
 * picks a network by a lowercase key. If that network has an ad ready, it shows it with the
 * caller's listener; if not, it starts a new load and returns false, so the caller can try another
 * network. Ready state lives in fields: the AdMob interstitial object, the reused StartApp object,
 * and the AppLovin ad that an asynchronous load callback sets. SettingsStore supplies the AdMob
 * unit ids and the flag that turns AdMob loading on.
 */
package com.zaldetia.playtv;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

public class AdManager {
    private SettingsStore config;
    /**
     * Set later by the load callback in loadAppLovin and cleared on a failed load; showAppLovin
     * treats null as "nothing ready".
     */
    public AppLovinAd applovinAd;
    public InterstitialAd admobInterstitial;
    private Context context;
    /**
     * Created once, on the first loadAppLovin call, and reused after that. The constructor's call
     * to loadAppLovin ensures it exists before any show.
     */
    private AppLovinInterstitialAdDialog applovinDialog;
    private StartAppAd startAppAd;

    public AdManager(Context context){
        this.context = context;
        this.config = new SettingsStore(context);
        loadAdmob();
        loadStartApp();
        loadAppLovin();
    }

    /**
     * Returns whether an ad was actually shown. Only the listener for the chosen network is used,
     * so the others may be null. An unknown key matches no case and returns false without loading
     * anything. Example: showAd("startapp", null, l, null) with no StartApp ad ready starts a
     * reload and returns false.
     */
    public boolean showAd(String whichAd, AdListener admobListener, AdDisplayListener startAppListener, AppLovinAdDisplayListener appLovinAdListener) {
        boolean isAdShown = false;
        switch (whichAd) {
            case "admob":
                isAdShown = showAdmob(admobListener);
                break;
            case "startapp":
                isAdShown = showStartApp(startAppListener);
                break;
            case "applovin":
                isAdShown = showAppLovin(appLovinAdListener);
                break;
        }
        return isAdShown;
    }

    private boolean showAdmob(AdListener listener) {
        boolean isAdShown;
        // When no ad is ready, loadAdmob below builds a new interstitial (if AdMob is enabled), so
        // a load still in progress is replaced rather than awaited.
        if (admobInterstitial!=null && admobInterstitial.c()) {
            isAdShown = true;
            Log.i("mytag", "showing admob");
            // The listener is attached just before showing, so each call's listener gets the
            // events for the ad it shows.
            admobInterstitial.setAdListener(listener);
            admobInterstitial.f();
        } else {
            isAdShown = false;
            loadAdmob();
        }
        return isAdShown;
    }

    private boolean showStartApp(AdDisplayListener listener) {
        boolean isAdShown;
        // The StartApp object is reused across loads; only its ready state decides the branch.
        if(startAppAd != null && startAppAd.isReady()){
            isAdShown = true;
            Log.i("mytag", "showing startapp");
            startAppAd.showAd(listener);
        } else {
            isAdShown = false;
            loadStartApp();
        }
        return isAdShown;
    }

    private boolean showAppLovin(AppLovinAdDisplayListener listener) {
        boolean isAdShown;
        if (applovinAd == null) {
            isAdShown = false;
            loadAppLovin();
        } else {
            isAdShown = true;
            Log.i("mytag", "showing applovin");
            // applovinDialog is non-null here, because loadAppLovin creates it before registering
            // the callback that can set applovinAd.
            applovinDialog.setAdDisplayListener(listener);
            applovinDialog.showAndRender(applovinAd);
        }
        return isAdShown;
    }

    /**
     * Loads each network again, once the settings that name their units are stored.
     */
    public void prepareAds() {
        // Same load sequence as the constructor.
        loadAdmob();
        loadStartApp();
        loadAppLovin();
    }

    void loadAdmob() {
        // A flag of 0 turns AdMob off. admobInterstitial then keeps its previous value (null if it
        // was never loaded), so showAdmob keeps returning false and calling back here.
        if(config.getAdmobInterstitialFlag()==0) return;

        // A new object is created on every call, so an earlier ad that was never shown is dropped.
        admobInterstitial = new InterstitialAd(context);
        admobInterstitial.setAdUnitId(config.getAdmobInterstitialUnitId());

        AdRequest adRequest = new AdRequest.Builder().b("D464F962C71BCC4217F7686C1C4572BD").build();
        admobInterstitial.loadAd(adRequest);
    }

    void loadStartApp(){
        // Created only once; each later call just asks the same object to load again.
        if(startAppAd ==null) startAppAd = new StartAppAd(context);
        startAppAd.loadAd();
    }

    void loadAppLovin() {
        if (applovinDialog==null) applovinDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context), context);
        // The result arrives asynchronously. Until adReceived runs, applovinAd keeps its old
        // value. A failure sets it to null, so showAppLovin reports false and starts another load.
        AppLovinSdk.getInstance( context ).getAdService().
                loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(AppLovinAd appLovinAd) {
                        applovinAd = appLovinAd;
                    }

                    @Override
                    public void failedToReceiveAd(int i) {
                        applovinAd = null;
                    }
                });
    }

    /**
     * Builds a new banner on every call, using the passed context rather than the field. The
     * banner goes into the dialog's R.id.linearlayout, which is expected to exist in dialogView.
     */
    public void attachBanner(Context context, View dialogView) {
        final AdView adView = new AdView(context);
        adView.setAdSize(AdSize.i);
        adView.setAdUnitId(config.getAdmobBannerUnitId());
        LinearLayout linearLayout = dialogView.findViewById(R.id.linearlayout);

        // Keeps the layout's first child and removes whatever sits at index 1, which is the banner
        // from an earlier call. This stops repeated calls on the same view from stacking banners,
        // as long as the layout holds at most one extra child.
        if(linearLayout.getChildCount()>1) linearLayout.removeViewAt(1);
        linearLayout.addView(adView);
        // The banner stays hidden until the listener shows it, so an empty banner takes up no
        // space.
        adView.setVisibility(View.GONE);
        AdRequest adRequest = new AdRequest.Builder().b("D464F962C71BCC4217F7686C1C4572BD").build();
        adView.setAdListener(new AdListener() {
            @Override
            public void a() {
                // This override makes the banner visible; the failure callback below hides it
                // again.
                super.a();
                adView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adView.setVisibility(View.GONE);
            }
        });
        adView.loadAd(adRequest);
    }
}
