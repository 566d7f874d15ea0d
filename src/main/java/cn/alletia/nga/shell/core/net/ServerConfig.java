package cn.alletia.nga.shell.core.net;

/**
 * Where the API requests go. baseUrl ends with "/": the API name is appended to it as it is.
 */
public class ServerConfig {

    public static volatile String baseUrl = "http://127.0.0.1:8788/";

    public static volatile String sdkFlavor = "";
}
