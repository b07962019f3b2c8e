/*
 * Keeps app-wide ad state in static fields and provides helpers for ad consent.
 * showPersonalizeDialog asks the user to choose personalized or non-personalized ads and reports
 * the choice through a TwoButtonDialogListener, leaving it to the caller to save the consent.
 * setnpa then reads the stored consent status into npaflag. Ad_Listener_Class shows an
 * interstitial as soon as it finishes loading.
 */
package com.raltalix.meditation.sounds;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Ad_Global {

    public static AdView adView;

    static boolean stopDownloading = false;
    public static String AD_Banner_ID_TEST = "ca-app-pub-3940256099942544/6300978111";
    public static String AD_Banner = "ca-app-pub-3940256099942544/6300978111";
    public static String AD_Full = "ca-app-pub-0000000000000000/0000000000";
    public static boolean homeload = true;

    /**
     * True when the stored consent is NON_PERSONALIZED and false when it is PERSONALIZED; only
     * setnpa sets it, so it keeps its last value for any other status.
     */
    public static boolean npaflag =false;




    /**
     * Shows the interstitial it was built with right after that ad loads; its other callbacks do
     * nothing.
     */
    static class Ad_Listener_Class extends AdListener {

        private final InterstitialAd interstitialAd;

        Ad_Listener_Class(final InterstitialAd interstitialAd) {
            this.interstitialAd = interstitialAd;
        }

        @Override
        public void onAdLoaded() {
            // Checked again before show(), so show() is only called on a loaded ad.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }

        @Override
        public void onAdFailedToLoad(final int errorCode) {
        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdClosed() {

        }
    }


    // GDPR ADs Permission Check

    //comma seperated multiple publisher ids
    public static String[] publisherIds = {"pub-0000000000000000"};

    /**
     * Builds the dialog from the given texts; when isFirstCheck is false, it pre-selects the radio
     * button that matches the stored consent status.
     */
    public static void showPersonalizeDialog(boolean isFirstCheck, Context mContext, String title, String desc1, String desc2, String desc3, final TwoButtonDialogListener twoButtonDialogListener) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.alert_dialog_addmob);
        // Not cancelable, so back or outside taps cannot close it; only Cancel or OK dismiss it.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView txtDesc1 = (TextView) dialog.findViewById(R.id.txtDesc1);
        TextView txtDesc2 = (TextView) dialog.findViewById(R.id.txtDesc2);
        TextView txtDesc3 = (TextView) dialog.findViewById(R.id.txtDesc3);

        final RadioButton radioPersonalized = (RadioButton) dialog.findViewById(R.id.radioPersonalized);
        final RadioButton radioNonPersonalized = (RadioButton) dialog.findViewById(R.id.radioNonPersonalized);
        final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radioGroup);

        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);

        txtTitle.setText(title);
        txtDesc1.setText(desc1);
        txtDesc2.setText(desc2);
        txtDesc3.setText(desc3);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                twoButtonDialogListener.onCancel();
            }
        });

        // With a status such as UNKNOWN neither comparison matches, so both buttons stay
        // unchecked.
        if (!isFirstCheck) {
            Log.d(" consentStatus setti", "" + ConsentInformation.getInstance(mContext).getConsentStatus());

            radioNonPersonalized.setChecked(ConsentInformation.getInstance(mContext).getConsentStatus() == ConsentStatus.NON_PERSONALIZED);
            radioPersonalized.setChecked(ConsentInformation.getInstance(mContext).getConsentStatus() == ConsentStatus.PERSONALIZED);
        }

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any selection other than the personalized button, including no selection at all,
                // reports false, meaning non-personalized.
                if (radioGroup.getCheckedRadioButtonId() == R.id.radioPersonalized) {
                    twoButtonDialogListener.onOk(true);
                } else {
                    twoButtonDialogListener.onOk(false);
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }




    public static void setnpa(Context mContext)
    {
        // Two separate checks: a status that is neither PERSONALIZED nor NON_PERSONALIZED leaves
        // npaflag unchanged.
        if(ConsentInformation.getInstance(mContext).getConsentStatus() == ConsentStatus.PERSONALIZED){

            npaflag=false;
        }
        if(ConsentInformation.getInstance(mContext).getConsentStatus() == ConsentStatus.NON_PERSONALIZED){

            npaflag=true;
        }
        Log.d("consentStatus setting", "" + ConsentInformation.getInstance(mContext).getConsentStatus());

    }






}
