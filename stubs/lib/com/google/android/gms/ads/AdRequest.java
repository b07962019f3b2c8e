// Stand-in for Google's ad request: holds nothing useful, since ads never fill.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {

    /** The no-fill code the stand-in ads pass to onAdFailedToLoad. */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        /**
         * Ignores extras, unlike the SDK builder, which keeps them.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
