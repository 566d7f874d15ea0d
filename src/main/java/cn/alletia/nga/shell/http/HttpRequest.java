package cn.alletia.nga.shell.http;

import java.util.Map;

/**
 * A request as the clients take it: where it goes, its headers and its body.
 */
public interface HttpRequest {

    String getUrl();

    Map<String, String> getHeaders();

    byte[] getBody();
}
