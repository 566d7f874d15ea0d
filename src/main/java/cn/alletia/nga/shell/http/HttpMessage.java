package cn.alletia.nga.shell.http;

/**
 * A reply made from an HTTP status code and body by a {@link ResponseParser}.
 */
public interface HttpMessage {

    interface ResponseParser {
        HttpMessage parse(int code, byte[] body);
    }
}
