package cn.alletia.nga.shell.stat;

import android.content.Context;
import android.text.TextUtils;

import cn.alletia.nga.shell.http.HttpClient;
import cn.alletia.nga.shell.http.HttpMessage;
import cn.alletia.nga.shell.http.HttpRequest;
import cn.alletia.nga.shell.log.Logger;
import cn.alletia.nga.shell.core.info.AppInfo;
import cn.alletia.nga.shell.core.info.DeviceInfo;
import cn.alletia.nga.shell.core.net.ApiClient;
import cn.alletia.nga.shell.core.net.ApiResponse;
import cn.alletia.nga.shell.core.net.ServerConfig;
import cn.alletia.nga.shell.core.util.ConfigFileLoader;
import cn.alletia.nga.shell.core.util.PrefsHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatReporter implements StatSender {

    private static final int FORBIDDEN_ACTIONS_CODE = 50000012;
    private static final String FORBIDDEN_ACTIONS_KEY = "forbiddenActions";
    private static final String LOG_CONFIG_KEY = "shellLogConfig";
    /**
     * 黑名单事件列表
     */
    private static Set<String> forbiddenActionSet = new CopyOnWriteArraySet<String>();
    // set in init method
    private String appId;

    /**
     * Local log config wins: the app's files dir is tried first, then /sdcard. Whichever loads,
     * key "c" is forced to TRACE. Without a local file, TRACE is set only when needSetRemote is
     * true.
     */
    private void initLogConfig(Context context, boolean needSetRemote) {
        // 如果本地有日志控制配置，应该用本地配置
        boolean loadedFromFilesDir = ConfigFileLoader.loadFile(context.getFilesDir() + "/NGLog.conf");
        boolean configLoaded = loadedFromFilesDir;
        if (!configLoaded) {
            configLoaded = ConfigFileLoader.loadFile("/sdcard/NGLog.conf");
        }
        if (configLoaded) {
            HashMap<String, String> localConfig = ConfigFileLoader.getConfigMap();
            localConfig.put("c", "TRACE");
            Logger.setConfig(localConfig);
        } else if (needSetRemote) {
            Map<String, String> config = new HashMap<String, String>();
            config.put("c", "TRACE");
            Logger.setConfig(config);
        }

        if (needSetRemote) {
            // set remote config, server address only from the app's own files dir
            if (loadedFromFilesDir) {
                String remoteUrl = Logger.getConfig("ServerHttpUrl");
                if (!TextUtils.isEmpty(remoteUrl) && remoteUrl.startsWith("http")) {
                    ServerConfig.baseUrl = remoteUrl;
                }
            }

            // sdkFlavor comes from whatever config Logger holds, so a file loaded from /sdcard
            // can set it.
            String sdkFlavor = Logger.getConfig("sdkFlavor");
            if (!TextUtils.isEmpty(sdkFlavor)) {
                ServerConfig.sdkFlavor = sdkFlavor;
            }
        }
    }

    /**
     * Success replies and replies without a state are ignored. Only code 50000012 carrying a
     * "forbiddenActions" array adds entries.
     */
    private void handleResponse(ApiResponse response) {
        if (response.isSuccess() || response.getState() == null) {
            return;
        }
        if (response.getState().getCode() == FORBIDDEN_ACTIONS_CODE) {
            JSONObject result = response.getData();
            if (result == null) {
                return;
            }
            JSONArray forbiddenArray = result.optJSONArray(FORBIDDEN_ACTIONS_KEY);
            if (forbiddenArray != null) {
                for (int i = 0; i < forbiddenArray.length(); i++) {
                    forbiddenActionSet.add(forbiddenArray.optString(i));
                }
            }
        }
    }

    private boolean isForbidden(Map<String, String> data) {
        if (data == null || data.isEmpty()) {
            return false;
        }
        // 根据响应数据，判断是否在黑名单事件内
        String action = data.get("action");
        for (String forbiddenAction : forbiddenActionSet) {
            if (TextUtils.equals(action, forbiddenAction)) {
                return true;
            }
        }
        // 检测本地黑名单配置
        String lconfig = PrefsHelper.getString(LOG_CONFIG_KEY, "");
        if (TextUtils.isEmpty(lconfig)) {
            return false;
        }
        // Local blocklist is a comma-separated list with exact matching and no trimming. For
        // example, "a,b" blocks "a" and "b", while "a, b" blocks " b" but not "b".
        for (String localForbidden : lconfig.split(",")) {
            if (TextUtils.equals(action, localForbidden)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * 打点前的各项初始化操作
     * 
     * 本接口需要外部调用
     * */
    @Override
    public void init(Context context, String appId, boolean needSetRemote) {
        // Repeating init with the same non-empty appId is a no-op; a different appId re-runs all
        // setup.
        if (!TextUtils.isEmpty(this.appId) && TextUtils.equals(this.appId, appId)) {
            return;
        }
        // 业务接入方id
        this.appId = appId;
        // 设备信息初始化
        DeviceInfo deviceInfo = new DeviceInfo(appId, context);
        ApiClient.getInstance().setDeviceInfo(deviceInfo);
        // APP信息初始化
        ApiClient.getInstance().setAppInfo(new AppInfo(context));
        // 日志打点配置初始化
        initLogConfig(context, needSetRemote);
        // isForbidden reads PrefsHelper, which gets its context only here. Report calls that check
        // the local blocklist therefore depend on init having run.
        PrefsHelper.setContext(context.getApplicationContext());
    }


    /**
     * 崩溃信息上报
     * */
    @Override
    public void reportCrash(String content) {
        try {
            if (!TextUtils.isEmpty(content)) {
                // Newlines become "<br>", CR is dropped and commas become apostrophes. Crash
                // records bypass the blocklist.
                content = content.replace("\n", "<br>").replace("\r", "").replace(",", "'");
            }

            long timestamp = System.currentTimeMillis();
            JSONArray logArray = new JSONArray();
            logArray.put("`ct=techStat" + "`action=catchCrash" + "`content=" + content + "`ts=" + timestamp
                    + "`");
            sendLogs(logArray);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * 批量上报
     * */
    @Override
    public void reportBatch(Collection<Map<String, String>> logs) {
        // sanity check
        if (logs == null) {
            return;
        }
        try {
            JSONArray logArray = new JSONArray();
            // 遍历
            for (Map<String, String> log : logs) {
                // sanity check
                if (log == null || log.isEmpty()) {
                    continue;
                }
                // 黑名单检查
                if (isForbidden(log)) {
                    continue;
                }
                // 将数据以键值方式转成String
                StringBuilder builder = new StringBuilder();
                for (Map.Entry<String, String> ent : log.entrySet()) {
                    if (!TextUtils.isEmpty(ent.getValue())) {
                        builder.append("`" + ent.getKey() + "=" + ent.getValue());
                    }
                }
                builder.append("`");
                logArray.put(builder.toString());
            }
            // No request is sent when every entry was null, empty or blocked. Otherwise all
            // records go in one request.
            if (logArray.length() > 0) {
                sendLogs(logArray);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * 上报
     * */
    @Override
    public void report(Map<String, String> data) {
        try {
            // sanity check
            if (data == null || data.isEmpty()) {
                return;
            }
            // 黑名单检查
            if (isForbidden(data)) {
                return;
            }
            // 将数据以键值方式转成String
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> ent : data.entrySet()) {
                if (!TextUtils.isEmpty(ent.getValue())) {
                    builder.append("`" + ent.getKey() + "=" + ent.getValue());
                }
            }
            builder.append("`");
            JSONArray logArray = new JSONArray();
            logArray.put(builder.toString());

            sendLogs(logArray);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // 具体实现
    public void sendLogs(JSONArray logArray) throws Exception {
        if (logArray == null) {
            Logger.warn("Stat# send no data");
            return;
        }
        // 发送参数转Json格式
        JSONObject data = new JSONObject();
        data.put("logs", logArray);
        // appId is whatever init stored, so it is null if init has not run.
        data.put("appId", appId);
        // 请求发送
        ApiClient.getInstance().requestAsync("sdk.shell.log", data, new HttpClient.Callback() {
            @Override
            public void onSuccess(HttpRequest request, HttpMessage response) {
                // handleResponse runs only when the message passed to onSuccess is an ApiResponse.
                // Failures are dropped silently.
                if (response instanceof ApiResponse) {
                    handleResponse((ApiResponse) response);
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

}
