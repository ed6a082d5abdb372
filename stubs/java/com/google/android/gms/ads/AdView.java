// Stand-in for Google Mobile Ads (not served here): a banner that is never shown.
package com.google.android.gms.ads;

/**
 * Not a View here, unlike the real AdView.
 */
public class AdView {
}
