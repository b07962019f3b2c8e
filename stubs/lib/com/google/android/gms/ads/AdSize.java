// Stand-in for Google's ad size: only the SMART_BANNER constant; ads never fill.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
