// Stand-in for Google's ad video controller: an empty type, since ads never fill.
package com.google.android.gms.ads;

/**
 * Empty here; the Google Mobile Ads VideoController offers play, pause, stop and mute.
 */
public final class VideoController {
}
