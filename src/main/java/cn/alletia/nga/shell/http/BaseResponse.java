package cn.alletia.nga.shell.http;

/**
 * Base of the parsed replies.
 */
public abstract class BaseResponse implements HttpMessage {

    public abstract int getResponseCode();
}
