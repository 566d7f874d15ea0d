// Stand-in for the NGA ad network SDK (cn.alletia.nga.NGASDK), which can't be had here. Init
// succeeds with an appId; a load with an app id and a code id requests and readies an ad, else
// reports an error.
package cn.alletia.nga;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import cn.alletia.nga.properties.NGABannerController;
import cn.alletia.nga.properties.NGABannerListener;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAVideoController;
import cn.alletia.nga.properties.NGAVideoListener;
import cn.alletia.nga.properties.NGAVideoProperties;

public class NGASDK {

    public interface InitCallback {
        void success();

        void fail(Throwable throwable);
    }

    static final int ERROR_NO_ID = 1;

    NGASDK() {
    }

    public void init(Context context, Map<String, Object> params, InitCallback callback) {
        Object appId = params == null ? null : params.get("appId");
        if (appId == null || TextUtils.isEmpty(appId.toString())) {
            callback.fail(new IllegalArgumentException("appId is empty"));
        } else {
            callback.success();
        }
    }

    public void loadAd(NGABannerProperties properties) {
        NGABannerListener listener = properties.getListener();
        if (TextUtils.isEmpty(properties.getAppId()) || TextUtils.isEmpty(properties.getCodeId())) {
            listener.onErrorAd(ERROR_NO_ID, "app id or code id is empty");
            return;
        }
        listener.onRequestAd();
        listener.onReadyAd(new NGABannerController(properties));
    }

    public void loadAd(NGAVideoProperties properties) {
        NGAVideoListener listener = properties.getListener();
        if (TextUtils.isEmpty(properties.getAppId()) || TextUtils.isEmpty(properties.getCodeId())) {
            listener.onErrorAd(ERROR_NO_ID, "app id or code id is empty");
            return;
        }
        listener.onRequestAd();
        listener.onReadyAd(new NGAVideoController(properties));
    }
}
