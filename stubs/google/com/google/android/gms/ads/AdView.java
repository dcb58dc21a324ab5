// Stand-in for Google Mobile Ads' AdView (not available here): a plain box with the word "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private AdListener mListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xff303030);
        setTextColor(0xffffffff);
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    /** Nothing is fetched: the box is "loaded" at once, reported to the listener on the UI thread. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null)
                mListener.onAdLoaded();
        });
    }
}
