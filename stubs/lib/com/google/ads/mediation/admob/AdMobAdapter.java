// Stand-in for the AdMob mediation adapter: an empty class used only as a key for ad extras; ads never fill.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
