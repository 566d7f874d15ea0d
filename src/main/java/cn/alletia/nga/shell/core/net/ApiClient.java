/*
 * Process-wide singleton that sends API calls: it joins ServerConfig.baseUrl with a relative path,
 * puts the JSON params under the data field of an ApiRequest and hands it to a RequestExecutor.
 * The caller either waits for the result or passes a callback. The DeviceInfo and AppInfo stored
 * here are read back by ApiRequest each time it serializes a request body.
 */
package cn.alletia.nga.shell.core.net;

import java.util.concurrent.Future;

import org.json.JSONObject;

import cn.alletia.nga.shell.core.info.AppInfo;
import cn.alletia.nga.shell.core.info.DeviceInfo;
import cn.alletia.nga.shell.http.HttpClient;
import cn.alletia.nga.shell.http.HttpMessage;

/**
 * 获取广告内容的客户端
 *
 */
public class ApiClient {

    private HttpClient client;

    private ApiClient() {
        client = new RequestExecutor();
    }

    public static ApiClient getInstance() {
        return ClientHolder.INSTANCE;
    }

    /**
     * RequestExecutor.execute runs the task on the calling thread, so the Future is already done
     * when get() is called. The result is the parsed message, or null when the task yields none or
     * any exception is thrown.
     */
    public HttpMessage request(String url, JSONObject params) {
        String fullUrl = String.format("%s%s", ServerConfig.baseUrl, url);
        ApiRequest request = new ApiRequest(fullUrl);
        request.addParam(ApiRequest.DATA, params);
        try {
            Future<HttpMessage> response = client.execute(request);
            return response.get();
        } catch (Exception e) {
            return null;
        }
    }

    public void requestAsync(String url, JSONObject params, HttpClient.Callback callback) {
        String fullUrl = String.format("%s%s", ServerConfig.baseUrl, url);
        ApiRequest request = new ApiRequest(fullUrl);
        request.addParam(ApiRequest.DATA, params);
        client.enqueue(request, callback);
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * makes that construction happen once across threads.
     */
    private static class ClientHolder {
        private final static ApiClient INSTANCE = new ApiClient();
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    /**
     * These are volatile so values set on one thread are seen by the pool thread that serializes
     * async requests.
     */
    private volatile DeviceInfo deviceInfo;
    private volatile AppInfo appInfo;

}
