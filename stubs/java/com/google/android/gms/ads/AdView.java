// Stand-in for the ad service's banner view (not the real SDK): a plain View that the layout
// inflates; loading an ad only logs it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "Banner ad loaded");
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
