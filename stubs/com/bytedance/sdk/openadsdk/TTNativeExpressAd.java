// Stand-in for the CSJ ad network SDK's express (banner) ad (com.bytedance.sdk.openadsdk
// .TTNativeExpressAd). render() fills the ad's view with a placeholder: the ad and a close control
// that stands for the dislike choice.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class TTNativeExpressAd {

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    private final LinearLayout mView;
    private final AdSlot mSlot;
    private ExpressAdInteractionListener mListener;
    private TTAdDislike.DislikeInteractionCallback mDislikeCallback;

    TTNativeExpressAd(Context context, AdSlot slot) {
        mView = new LinearLayout(context);
        mSlot = slot;
    }

    public View getExpressAdView() {
        return mView;
    }

    /** One ad per slot here, so there is nothing to rotate. */
    public void setSlideIntervalTime(int intervalMillis) {
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        mListener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        mDislikeCallback = callback;
    }

    public void render() {
        Context context = mView.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        int width = (int) (mSlot.getExpressWidth() * density);
        int height = (int) (mSlot.getExpressHeight() * density);
        mView.removeAllViews();
        View ad = TTAdNative.placeholder(context, "广告", false);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdClicked(mView, 1);
                }
            }
        });
        View close = TTAdNative.placeholder(context, "关闭", true);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDislikeCallback != null) {
                    mDislikeCallback.onShow();
                    mDislikeCallback.onSelected(0, "关闭", false);
                }
            }
        });
        mView.addView(ad, new LinearLayout.LayoutParams(width - height, height));
        mView.addView(close, new LinearLayout.LayoutParams(height, height));
        if (mListener != null) {
            mListener.onRenderSuccess(mView, width, height);
            mListener.onAdShow(mView, 1);
        }
    }
}
