/*
 * Stand-in for Google AdMob's banner view (play-services-ads is not served at a usable version
 * here). It has only the members the app calls. It requests nothing from any ad network: a loaded
 * "ad" is a plain grey placeholder with the text "Ad".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** Shows the placeholder in place of an ad. */
    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.LTGRAY);
        setText("Ad");
        if (adSize != null) {
            setHeight((int) (adSize.getHeight() * getResources().getDisplayMetrics().density));
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
