// Stand-in for Google Mobile Ads' com.google.ads.mediation.admob.AdMobAdapter (play-services-ads is
// not served): only the class that names the network extras of an ad request.
package com.google.ads.mediation.admob;

/**
 * Empty body. Only its Class object is used, as the key of the request's extras.
 */
public class AdMobAdapter {
}
