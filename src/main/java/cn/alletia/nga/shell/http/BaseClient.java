package cn.alletia.nga.shell.http;

import java.io.IOException;

import cn.alletia.nga.shell.http.HttpMessage.ResponseParser;

/**
 * Sends a request through its transport and turns the reply into a message with its parser.
 */
public abstract class BaseClient {

    private final ResponseParser parser;
    private final DefaultTransport transport;

    protected BaseClient(ResponseParser parser, DefaultTransport transport) {
        this.parser = parser;
        this.transport = transport;
    }

    public HttpMessage performRequest(HttpRequest request) throws IOException {
        return transport.send(request, parser);
    }
}
