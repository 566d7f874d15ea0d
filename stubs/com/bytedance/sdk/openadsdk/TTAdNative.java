// Stand-in for the CSJ ad network SDK's ad loader (com.bytedance.sdk.openadsdk.TTAdNative). A load
// is answered on the main looper: an error without an initialised SDK or without a code id, else
// an ad whose view is a plain placeholder (none when a test sets no fill; a video is cached after).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {

    interface ErrorListener {
        void onError(int code, String message);
    }

    public interface NativeExpressAdListener extends ErrorListener {
        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface SplashAdListener extends ErrorListener {
        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface FullScreenVideoAdListener extends ErrorListener {
        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        default void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
        }
    }

    public interface RewardVideoAdListener extends ErrorListener {
        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        default void onRewardVideoCached(TTRewardVideoAd ad) {
        }
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Context mContext;

    TTAdNative(Context context) {
        mContext = context;
    }

    public void loadBannerExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
        answer(slot, listener, new Runnable() {
            @Override
            public void run() {
                List<TTNativeExpressAd> ads = new ArrayList<>();
                for (int i = 0; i < slot.getAdCount() && !TTAdSdk.isNoFill(); i++) {
                    ads.add(new TTNativeExpressAd(mContext, slot));
                }
                listener.onNativeExpressAdLoad(ads);
            }
        }, getAnswerDelay());
    }

    /**
     * Times out when the network takes longer than timeout to answer.
     */
    public void loadSplashAd(AdSlot slot, final SplashAdListener listener, int timeout) {
        if (getAnswerDelay() > timeout) {
            MAIN.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onTimeout();
                }
            }, timeout);
            return;
        }
        answer(slot, listener, new Runnable() {
            @Override
            public void run() {
                listener.onSplashAdLoad(new TTSplashAd(mContext));
            }
        }, getAnswerDelay());
    }

    public void loadFullScreenVideoAd(AdSlot slot, final FullScreenVideoAdListener listener) {
        answer(slot, listener, new Runnable() {
            @Override
            public void run() {
                final TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
                listener.onFullScreenVideoAdLoad(ad);
                MAIN.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFullScreenVideoCached();
                        listener.onFullScreenVideoCached(ad);
                    }
                }, TTAdSdk.getCacheDelayMillis());
            }
        }, getAnswerDelay());
    }

    public void loadRewardVideoAd(AdSlot slot, final RewardVideoAdListener listener) {
        answer(slot, listener, new Runnable() {
            @Override
            public void run() {
                final TTRewardVideoAd ad = new TTRewardVideoAd();
                listener.onRewardVideoAdLoad(ad);
                MAIN.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRewardVideoCached();
                        listener.onRewardVideoCached(ad);
                    }
                }, TTAdSdk.getCacheDelayMillis());
            }
        }, getAnswerDelay());
    }

    private static long getAnswerDelay() {
        return TTAdSdk.getAnswerDelayMillis();
    }

    private static void answer(final AdSlot slot, final ErrorListener listener,
                               final Runnable onSuccess, long delay) {
        MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TTAdSdk.isInitSuccess()) {
                    listener.onError(TTAdSdk.ERROR_NOT_INIT, "sdk is not initialised");
                } else if (slot == null || TextUtils.isEmpty(slot.getCodeId())) {
                    listener.onError(TTAdSdk.ERROR_NO_CODE_ID, "code id is empty");
                } else {
                    onSuccess.run();
                }
            }
        }, delay);
    }

    /**
     * A solid block with a word on it: the ad (orange) or a control (dark grey).
     */
    static TextView placeholder(Context context, String word, boolean control) {
        TextView view = new TextView(context);
        view.setText(word);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(control ? Color.DKGRAY : Color.rgb(255, 140, 0));
        view.setTextColor(control ? Color.WHITE : Color.BLACK);
        return view;
    }
}
