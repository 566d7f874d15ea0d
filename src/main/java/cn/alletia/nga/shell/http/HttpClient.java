package cn.alletia.nga.shell.http;

import java.util.concurrent.Future;

/**
 * Sends requests, either now on the calling thread (execute) or later with a callback (enqueue).
 */
public interface HttpClient {

    Future<HttpMessage> execute(HttpRequest request);

    Future<HttpMessage> execute(HttpRequest request, Priority priority);

    void enqueue(HttpRequest request, Callback callback);

    void enqueue(HttpRequest request, Priority priority, Callback callback);

    interface Callback {
        void onSuccess(HttpRequest request, HttpMessage response);

        void onFailure(Exception e);
    }

    enum Priority {
        Mid(1);

        private final int value;

        Priority(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
