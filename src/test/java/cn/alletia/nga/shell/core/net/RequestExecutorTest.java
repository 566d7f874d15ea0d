/*
 * Drives RequestExecutor.RequestTask directly through call(), using BaseClient subclasses that
 * return a fixed reply or throw, and checks which single callback the task fires. The run helper
 * holds the shared checks: call() returns exactly what onSuccess received, which is null on
 * failure, and the recorder was called once.
 */
package cn.alletia.nga.shell.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.IOException;
import java.net.ConnectException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.alletia.nga.shell.http.BaseClient;
import cn.alletia.nga.shell.http.DefaultTransport;
import cn.alletia.nga.shell.http.HttpClient;
import cn.alletia.nga.shell.http.HttpMessage;
import cn.alletia.nga.shell.http.HttpRequest;

@RunWith(RobolectricTestRunner.class)
public class RequestExecutorTest {

    /** Records the one callback a task makes. */
    private static class Recorder implements HttpClient.Callback {
        HttpMessage success;
        Exception failure;
        /**
         * Counts both callbacks together, so a value of 1 proves that neither fired twice and that
         * they did not both fire.
         */
        int calls;

        @Override
        public void onSuccess(HttpRequest request, HttpMessage response) {
            success = response;
            calls++;
        }

        @Override
        public void onFailure(Exception e) {
            failure = e;
            calls++;
        }
    }

    /**
     * Overrides performRequest so nothing goes over the network; when both are given, the error
     * wins over the message.
     */
    private static BaseClient answering(final HttpMessage message, final IOException error) {
        return new BaseClient(null, new DefaultTransport()) {
            @Override
            public HttpMessage performRequest(HttpRequest request) throws IOException {
                if (error != null) {
                    throw error;
                }
                return message;
            }
        };
    }

    private static Recorder run(BaseClient client) throws Exception {
        Recorder recorder = new Recorder();
        // The loopback URL on port 1 is never contacted because performRequest is overridden.
        HttpMessage result = new RequestExecutor.RequestTask(new ApiRequest("http://127.0.0.1:1/x"), client, recorder).call();
        // On failure recorder.success stays null, so this also asserts that call() returns null
        // then.
        assertSame(recorder.success, result);
        assertEquals(1, recorder.calls);
        return recorder;
    }

    @Test
    public void anApiResponseGoesToOnSuccess() throws Exception {
        ApiResponse response = ApiResponse.parse(200, "{}".getBytes());
        assertSame(response, run(answering(response, null)).success);
    }

    @Test
    public void noReplyAnotherReplyTypeOrAnErrorGoToOnFailure() throws Exception {
        // A null reply and a reply that is not an ApiResponse both fail, and they are told apart
        // only by their messages.
        assertEquals("non response", run(answering(null, null)).failure.getMessage());
        assertEquals("not ad response", run(answering(new HttpMessage() {
        }, null)).failure.getMessage());
        ConnectException down = new ConnectException("refused");
        // A thrown IOException reaches onFailure as the same object, not wrapped in another
        // exception.
        assertSame(down, run(answering(null, down)).failure);
    }
}
