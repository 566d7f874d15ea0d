package cn.alletia.nga.shell.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request with a URL, headers and named params; subclasses make the body from the params.
 */
public abstract class RequestBase implements HttpRequest {

    private String url;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final Map<String, Object> params = new LinkedHashMap<String, Object>();

    public RequestBase(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addParam(String name, Object value) {
        params.put(name, value);
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
