/*
 * Stand-in for Google Mobile Ads' banner view (not served here). There is no network, so no ad
 * ever loads: the banner is a plain empty strip of the size the layout gives it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
