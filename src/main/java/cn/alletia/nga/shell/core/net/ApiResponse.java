/*
 * Turns an HTTP status and a raw body into an ApiResponse and offers typed lookups into its data
 * object. parse is the path that fills the package-private setters. A non-200 status gives a
 * failed response with no data. A body without a state object is taken as success, with the whole
 * body as data. Otherwise state.code decides success and the body's data field becomes data. JSON
 * errors and other throwables are caught, logged and turned into failed responses.
 */
package cn.alletia.nga.shell.core.net;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import cn.alletia.nga.shell.http.BaseResponse;
import cn.alletia.nga.shell.log.Logger;

public class ApiResponse extends BaseResponse {

    private static final String DATA = "data";
    private static final String MSG = "msg";
    private static final String CODE = "code";
    private static final String STATE = "state";
    private static final String RESPONSE_CODE = "responseCode";
    private static final String IS_SUCCESS = "isSuccess";

    /**
     * Business success code inside the state object, separate from the HTTP status kept in
     * responseCode.
     */
    private static final int SUCCESS_CODE = 2000000;

    private int responseCode;
    private ResponseState state;
    private JSONObject data;
    private boolean success;


    public ApiResponse() {

    }

    @Override
    public int getResponseCode() {
        return responseCode;
    }

    void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    void setState(ResponseState state) {
        this.state = state;
    }

    void setData(JSONObject data) {
        this.data = data;
    }

    void setSuccess(boolean success) {
        this.success = success;
    }

    public JSONObject getData() {
        return data;
    }

    <T> T getValue(String key) {
        // Unlike getJsonObject, this does not guard against null data, which parse leaves in place
        // for non-200 replies. The cast is unchecked, so a wrong T surfaces as ClassCastException
        // at the caller's assignment.
        Object value;
        if ((value = data.opt(key)) != null) {
            return (T) value;
        }
        return null;
    }

    /**
     * 获取json字符串，这里作特殊处理，把字符串转换成json object
     */
    JSONObject getJsonObject(String key) {
        if (data == null) {
            return null;
        }
        JSONObject jsonObject = data.optJSONObject(key);
        if (jsonObject != null) {
            return jsonObject;
        }
        // 获取后台返回的字符串作为返回值
        String string = getValue(key);
        // This is reached when the value is missing or not an object; a String holding JSON text
        // such as {"a":1} is parsed into an object with a=1, while an empty or unparsable string
        // yields null.
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        try {
            jsonObject = new JSONObject(string);
        } catch (Exception e1) {
            Logger.logError(e1);
            return null;
        }
        return jsonObject;
    }

    long getLong(String key) {
        // A missing or non-numeric key gives 0.
        return data.optLong(key, 0);
    }

    public ResponseState getState() {
        return state;
    }

    String getString(String key) {
        // A missing key gives an empty string.
        return data.optString(key);
    }

    public boolean isSuccess() {
        return success;
    }

    static ApiResponse parse(int code, byte[] result) {

        ApiResponse response = new ApiResponse();
        // Any status other than exactly 200, including other 2xx codes, is treated as a connection
        // error, and the HTTP code also becomes the state code.
        if (code != 200) {
            response.setResponseCode(code);
            response.setSuccess(false);
            response.setState(new ResponseState(code, "connection error"));
            return response;
        }
        try {
            // The body is decoded with the platform default charset. A null result throws
            // NullPointerException, which the Throwable branch below reports as an unknown
            // exception.
            String json = new String(result);
            JSONObject jo = new JSONObject(json);
            // Bodies without a state object are accepted as they are: success is always true here
            // and data is the entire top-level object.
            if (!jo.has(STATE)) {
                ResponseState state = new ResponseState(SUCCESS_CODE, "success");
                response.setResponseCode(code);
                response.setSuccess(state.code == SUCCESS_CODE);
                response.setState(state);
                response.setData(jo);
                return response;
            }
            JSONObject state = jo.getJSONObject(STATE);
            // state must carry an int code and a string msg, or getInt/getString throw
            // JSONException and the response becomes a failure. Example:
            // {"state":{"code":2000000,"msg":"ok"},"data":{}} gives success true.
            ResponseState rs = new ResponseState(state.getInt(CODE), state.getString(MSG));
            response.setResponseCode(code);
            response.setSuccess(rs.code == SUCCESS_CODE);
            response.setState(rs);
            // optJSONObject leaves data null when the field is absent or not an object.
            JSONObject data = jo.optJSONObject(DATA);
            response.setData(data);
        } catch (JSONException e) {
            Logger.logError(e);
            response.setResponseCode(code);
            response.setSuccess(false);
            response.setState(new ResponseState(code, "wrong data format:" + e.getMessage()));
        } catch (Throwable t) {
            Logger.logError(t);
            response.setResponseCode(code);
            response.setSuccess(false);
            response.setState(new ResponseState(code, "unknown network exception:" + t.getMessage()));
        }
        return response;
    }

    public static class ResponseState {

        ResponseState(int code, String msg) {
            this.code = code;
            this.message = msg;
        }

        public int getCode() {
            return code;
        }

        int code;
        String message;

        @Override
        public String toString() {
            return String.format("{\"code\":%s, \"msg\":\"%s\"}", code, message);
        }
    }

    @Override
    public String toString() {
        // This is the text RequestExecutor logs for each reply. With null data, put removes the
        // data key instead of storing a null value.
        JSONObject json = new JSONObject();
        try {
            json.put(RESPONSE_CODE, responseCode);
            json.put(IS_SUCCESS, success);
            if (state != null) {
                JSONObject stateObj = new JSONObject();
                stateObj.put(CODE, state.code);
                stateObj.put(MSG, state.message);
                json.put(STATE, stateObj);
            }
            json.put(DATA, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
