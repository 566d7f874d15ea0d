/*
 * Brings the ad adapter up in two phases and tracks progress in the static INIT_STATE. init first
 * tries parameters cached in preferences and, if they parse, initializes the adapter at once. It
 * then always starts a background fetch of fresh parameters. A non-null fetch result replaces the
 * in-memory params, and it drives adapter initialization only when the cache gave nothing usable.
 * initAdapter chooses an adapter, gives the config an AdIdKeeperImpl and publishes the adapter to
 * Globals only after adapter.init returns.
 */
package com.alteto.adtop.core;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.eu.sdk.verify.EUProxy;
import com.alteto.adtop.adapter.DefaultAdapterClasses;
import com.alteto.adtop.adapter.IAdapter;
import com.alteto.adtop.api.AdTopConfig;
import com.alteto.adtop.core.base.PluginFactory;
import com.alteto.adtop.core.utils.JsonUtils;
import com.alteto.adtop.core.utils.Logger;
import com.alteto.adtop.core.utils.PreferenceHelper;

import org.json.JSONException;

/**
 * 广告平台初始化
 */

public class ThirdSdkInit {

    /**
     * Starts as INIT_FAILED, so ad loads are refused until an initAdapter run succeeds.
     */
    public static InitState INIT_STATE = InitState.INIT_FAILED;

    public static void init(AdTopConfig config) {
        // 先从本地获取一次数据，这样后面就算服务调用失败了，至少还能有点数据
        String jsonString = PreferenceHelper.getStringValue(Globals.getApp(), "adtop_params_json", "");
        // Cleared once the cached JSON parses and initAdapter returns, whatever state that run
        // ends in; otherwise the server result drives initialization.
        boolean needAdapterInit = true;
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                ServerAdParams adParams = JsonUtils.string2ParamsBean(jsonString);
                initAdapter(adParams, config);
                needAdapterInit = false;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs even after a cached init, so fresh parameters still reach AdIdKeeperImpl and the
        // preference cache.
        getAdParamsFromServer(config, needAdapterInit);
    }


    /**
     * 从服务器获取广告位数据
     */
    private static void getAdParamsFromServer(final AdTopConfig config, final boolean needAdapterInit) {
        startAdInfoTask(new AdInfoTaskCallback() {
            @Override
            public void onAdInfoTaskFinished(ServerAdParams adParams) {
                try {
                    // 存一份到内存中；获取失败时保留本地已有的参数
                    if (adParams != null) {
                        AdIdKeeperImpl.getInstance().setServerAdParams(adParams);
                    }
                    // With a null fetch result, initAdapter can still succeed if the config
                    // carries a Csj app ID.
                    if (needAdapterInit) {
                        initAdapter(adParams, config);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requires a non-null config with a Csj config whose app ID is non-empty.
     */
    private static boolean haveCsjConfig(AdTopConfig config) {
        if (config == null) {
            return false;
        }
        if (config.getCsjConfig() == null) {
            return false;
        }
        if (TextUtils.isEmpty(config.getCsjConfig().getAppId())) {
            return false;
        }

        return true;
    }

    private static void initAdapter(ServerAdParams adParams, AdTopConfig config) {
        // Every exit below sets INIT_SUCCESS or INIT_FAILED, including the catch-all.
        INIT_STATE = InitState.INIT_RUNNING;
        try {
            IAdapter adapter = null;

            // A PluginFactory adapter wins; the default Csj class is used only when the factory
            // gives null, the class is present and the config has a Csj app ID.
            adapter = PluginFactory.getInstance().getAdapter(Globals.getApp());
            if (adapter == null) {
                if (DefaultAdapterClasses.isThereCsj()) {
                    if (haveCsjConfig(config)) {
                        // Reflective creation needs an accessible no-arg constructor; any failure
                        // lands in the catch below as INIT_FAILED.
                        adapter = (IAdapter) DefaultAdapterClasses
                                .getClass(DefaultAdapterClasses.ADN_CHUANSHANJIA).newInstance();
                    } else {
                        INIT_STATE = InitState.INIT_FAILED;
                        return;
                    }
                } else {
                    INIT_STATE = InitState.INIT_FAILED;
                    return;
                }
            }

            if (adapter == null) {
                INIT_STATE = InitState.INIT_FAILED;
                return;
            }


            // Either parameters or a Csj app ID in the config is enough; with only the latter,
            // null is stored in AdIdKeeperImpl, so every ID lookup returns null.
            if (adParams != null || haveCsjConfig(config)) {
                AdIdKeeperImpl.getInstance().setServerAdParams(adParams);
                config.setAdIdParamsKeeper(AdIdKeeperImpl.getInstance());

                // If init throws, the catch sets INIT_FAILED and Globals keeps whatever adapter it
                // held before.
                adapter.init(config);
                INIT_STATE = InitState.INIT_SUCCESS;

                // 初始化成功才set进去
                Globals.setiAdapter(adapter);
            } else {
                Logger.e("AdTop初始化失败，获取参数失败");
                INIT_STATE = InitState.INIT_FAILED;
            }

        } catch (Exception e) {
            e.printStackTrace();
            INIT_STATE = InitState.INIT_FAILED;
        }
    }

    private interface AdInfoTaskCallback {
        void onAdInfoTaskFinished(ServerAdParams adParams);
    }

    /**
     * From Honeycomb on, execute runs tasks serially, so the thread-pool executor lets this fetch
     * run alongside other AsyncTasks; the empty-string argument is ignored.
     */
    private static void startAdInfoTask(AdInfoTaskCallback callback) {
        AdInfoTask adInfoTask = new AdInfoTask(callback);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            adInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else {
            adInfoTask.execute("");
        }
    }


    /**
     * Fetches the parameter string off the main thread; onPostExecute, which AsyncTask runs on the
     * main thread, parses it, so the callback and any initAdapter it triggers run there too.
     */
    @SuppressLint("NewApi")
    private static class AdInfoTask extends AsyncTask<String, Void, String> {

        private AdInfoTaskCallback callback;

        public AdInfoTask(AdInfoTaskCallback callback) {
            this.callback = callback;
        }

        @Override
        protected String doInBackground(String... params) {
            Logger.d("begin to getAdInfo...");
            // Blocking call; a null result is treated as a failed fetch.
            return EUProxy.getAdInfo();
        }

        @Override
        protected void onPostExecute(String result) {
            Logger.d("server AdInfo:" + result);
            if (result == null) {
                Logger.d("getAdInfo failed");
                callback.onAdInfoTaskFinished(null);
                return;
            }

            try {
                ServerAdParams jsonBean = JsonUtils.string2ParamsBean(result);
                // The raw JSON is cached only after it parses and the callback has run; a parse
                // failure keeps the older cached copy.
                callback.onAdInfoTaskFinished(jsonBean);
                // 存储最新获取到的参数
                PreferenceHelper.setStringValue(Globals.getApp(), "adtop_params_json", result);
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onAdInfoTaskFinished(null);
            }
        }
    }

    /**
     * Ad loaders accept only INIT_SUCCESS, so INIT_RUNNING blocks loads the same way INIT_FAILED
     * does.
     */
    public enum InitState {
        /**
         * 初始化成功
         */
        INIT_SUCCESS,
        /**
         * 初始化失败
         */
        INIT_FAILED,
        /**
         * 正在初始化
         */
        INIT_RUNNING;
    }


}
