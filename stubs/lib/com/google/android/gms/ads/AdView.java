// Stand-in for Google's banner ad view: an empty FrameLayout; ads never fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Drops the listener, so a load still under way reports to nobody. */
    public void destroy() {
        adListener = null;
    }

    /** Never fills: posts onAdFailedToLoad(ERROR_CODE_NO_FILL) to whichever listener is set when it runs. */
    public void loadAd(AdRequest adRequest) {
        // Nothing checks that the size and unit id were set, whereas the SDK AdView throws
        // IllegalStateException when they are missing.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener;
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
