/*
 * Shows a full-screen splash while it settles ad consent, loads an interstitial and then opens
 * MainActivity. fornpa asks the consent service for the user's status and sets Ad_Global.npaflag,
 * showing a personalization dialog when the status is unknown. afternpa then builds the matching
 * request and loads the ad. MainActivity opens when the ad is closed, after a 15-second timeout,
 * or three seconds after a failed load. Ad_Show gates these paths: the timers and the loaded ad
 * act only while it is true, and it is cleared when the ad shows, while the dialog is open, and on
 * navigation.
 */
package com.raltalix.meditation.sounds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;

public class Splash_Activity extends Activity{

    private InterstitialAd interstitialAd;
    Context context;
    /**
     * True while the timers may open MainActivity and a loaded ad may be shown.
     */
    boolean Ad_Show = true;

    Splash_Activity splash_activity;
    /**
     * Lets the consent callback check that the activity is still alive and not finishing before it
     * shows a dialog.
     */
    private WeakReference<Splash_Activity> splash_activityWeakReference;
    /** Runs the timeout and retry timers; onDestroy drops the ones that have not run. */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Window features must be requested before content is set, so these calls come before
            // setContentView.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_splash);

            // Fallback after 15 seconds. It has no effect if the ad is already showing or the
            // consent dialog is open, because Ad_Show is false then. onDestroy removes it.
            handler.postDelayed(new TimeoutRunnable(), 15000);
            context = this;

            //for consent data updation initialization
            splash_activity = Splash_Activity.this;
            splash_activityWeakReference = new WeakReference<>(splash_activity);

            fornpa();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Clears Ad_Show first so no pending timer or late ad acts after leaving, then finishes the
     * splash so back does not return to it.
     */
    private void GoToMainScreen() {
        try{
            Ad_Show = false;
            Intent mainintent = new Intent(this, MainActivity.class);
            startActivity(mainintent);
            finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void disableAnalyticCollection()
    {
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(false);
    }

    /**
     * Outside the EEA the request is personalized. Inside it, or when the location is unknown, the
     * stored status decides, and UNKNOWN opens the dialog instead of loading an ad. Analytics
     * collection is turned off on each successful update.
     */
    public void fornpa() {

        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        consentInformation.requestConsentInfoUpdate(Ad_Global.publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {

                Log.d("consentStatus", consentStatus.toString());
                Log.d("conse", "" + ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown());
                // User's consent status successfully updated.

                disableAnalyticCollection();

                if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
                    if (ConsentInformation.getInstance(context).getConsentStatus() == ConsentStatus.PERSONALIZED) {
                        Ad_Global.npaflag = false;
                        afternpa();

                    }
                    if (ConsentInformation.getInstance(context).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
                        Ad_Global.npaflag = true;
                        afternpa();

                    }
                    if(ConsentInformation.getInstance(context).getConsentStatus()== ConsentStatus.UNKNOWN){

                        // Disables the timeout while the dialog is open, so the splash waits for
                        // the user's choice.
                        Ad_Show = false;

                        try{
                            if(splash_activityWeakReference.get()!=null && !splash_activityWeakReference.get().isFinishing()){
                                showDialog();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                } else {
                    Ad_Global.npaflag = false;
                    afternpa();
                }

            }

            // If the status cannot be fetched, Ad_Global.setnpa decides the flag and the ad is
            // loaded anyway.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.

                Ad_Global.setnpa(Splash_Activity.this);

                afternpa();
            }

        });
    }

    /**
     * Builds a personalized or non-personalized request from Ad_Global.npaflag and starts loading
     * the interstitial; the listener decides what happens when loading ends.
     */
    public void afternpa()
    {
        AdRequest adRequest;
        if (Ad_Global.npaflag) {
            Log.d("NPA",""+ Ad_Global.npaflag);
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            Log.d("NPA",""+ Ad_Global.npaflag);
            adRequest = new AdRequest.Builder().build();
        }

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(Ad_Global.AD_Full);
        interstitialAd.loadAd(adRequest);
        // Re-arms the timeout and retry paths, which the consent dialog may have disabled, unless
        // the splash has already left.
        Ad_Show = !isFinishing();

        interstitialAd.setAdListener(new InterstitialListener());
    }

    class TimeoutRunnable implements Runnable {
        @Override
        public void run() {
            if(Ad_Show) {
                GoToMainScreen();
            }
        }
    }

    class InterstitialListener extends AdListener{

        @Override
        public void onAdLoaded() {
            // Ad_Show is cleared before showing, so the timeout cannot open MainActivity behind
            // the ad; onAdClosed does that instead.
            if(interstitialAd.isLoaded() && Ad_Show){
                Ad_Show = false;
                interstitialAd.show();
            }
        }

        @Override
        public void onAdFailedToLoad(int i) {
            // After a failed load, waits three seconds, then opens MainActivity if nothing else
            // has.
            handler.postDelayed(new RetryRunnable(), 3000);
        }

        @Override
        public void onAdClosed() {
            GoToMainScreen();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        class RetryRunnable implements Runnable{

            @Override
            public void run() {
                if(Ad_Show) {
                    GoToMainScreen();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Cancel closes the splash without opening MainActivity. OK stores the chosen consent status,
     * lets Ad_Global.setnpa update the flag, and loads the ad, which re-enables Ad_Show.
     */
    private void showDialog() {

        Ad_Global.showPersonalizeDialog(true, Splash_Activity.this, getString(R.string.app_name), getString(R.string.app_description1)
                , getString(R.string.app_description2), getString(R.string.app_description3), new TwoButtonDialogListener() {
                    @Override
                    public void onCancel() {
                        finish();
                    }

                    @Override
                    public void onOk(boolean isPersonalized) {
                        if (isPersonalized) {
                            ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.PERSONALIZED);

                        } else {
                            ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.NON_PERSONALIZED);

                        }
                        Ad_Global.setnpa(Splash_Activity.this);
                        afternpa();
                    }
                }
        );
    }
}
