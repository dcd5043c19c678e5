// Stand-in for the Google Mobile Ads SDK (not served by any registry): no ads are fetched or drawn.
package com.google.ads.mediation.admob;

/** Names the AdMob network in AdRequest.Builder.addNetworkExtrasBundle. */
public class AdMobAdapter {
}
