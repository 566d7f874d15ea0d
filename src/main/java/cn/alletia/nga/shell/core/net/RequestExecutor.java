/*
 * Runs API requests through BaseClient.performRequest over a DefaultTransport, with each raw reply
 * parsed into an ApiResponse. The synchronous execute runs the task on the calling thread. enqueue
 * submits the task to a pool whose queue orders tasks by priority. RequestTask reports to an
 * optional callback: onSuccess for a non-null ApiResponse and onFailure for every other outcome.
 * Pool threads get descriptive names and are made non-daemon with normal priority.
 */
package cn.alletia.nga.shell.core.net;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import cn.alletia.nga.shell.http.BaseClient;
import cn.alletia.nga.shell.http.DefaultTransport;
import cn.alletia.nga.shell.http.HttpClient;
import cn.alletia.nga.shell.http.HttpClient.Callback;
import cn.alletia.nga.shell.http.HttpClient.Priority;
import cn.alletia.nga.shell.http.HttpMessage;
import cn.alletia.nga.shell.http.HttpMessage.ResponseParser;
import cn.alletia.nga.shell.http.HttpRequest;
import cn.alletia.nga.shell.log.Logger;

public class RequestExecutor extends BaseClient implements HttpClient {

    private final ExecutorService executor = createExecutor();

    RequestExecutor() {
        super(new ResponseParser() {
            @Override
            public HttpMessage parse(int code, byte[] response) {
                // ApiResponse.parse returns a new object even for non-200 codes, so failures
                // travel in its success flag and state rather than as null.
                ApiResponse adpresponse = ApiResponse.parse(code, response);
                if(adpresponse != null)
                    Logger.log("response: %s",adpresponse.toString());
                return adpresponse;
            }
        }, new DefaultTransport());
    }

    private static ExecutorService createExecutor() {
        // Requests wait in a priority queue (PriorityFutures are Comparable by Priority) until the
        // pool's thread is free, so none is refused. The queue has no bound, so the pool never
        // grows past its one core thread.
        return new ThreadPoolExecutor(1, 3, 60L, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(), new NamedThreadFactory());
    }

    @Override
    public Future<HttpMessage> execute(HttpRequest request) {
        return execute(request, Priority.Mid);
    }

    @Override
    public Future<HttpMessage> execute(HttpRequest request, Priority priority) {
        // run() executes the task on the caller's thread before returning and never touches the
        // executor or its queue. The returned Future is therefore already complete, and priority
        // does not affect any ordering.
        PriorityFuture<HttpMessage> future = new PriorityFuture<HttpMessage>(new RequestTask(request, this), priority);
        future.run();
        return future;
    }

    @Override
    public void enqueue(HttpRequest request, Callback callback) {
        enqueue(request, Priority.Mid, callback);
    }

    @Override
    public void enqueue(HttpRequest request, Priority priority, Callback callback) {
        PriorityFuture<HttpMessage> future = new PriorityFuture<HttpMessage>(new RequestTask(request, this, callback), priority);
        // The pool's PriorityBlockingQueue compares its elements, so every task passed here is a
        // PriorityFuture.
        executor.execute(future);
    }

    static class PriorityFuture<T> extends FutureTask<T> implements Comparable<PriorityFuture<T>> {
        private final Priority priority;

        PriorityFuture(Callable<T> tCallable, Priority priority) {
            super(tCallable);
            this.priority = priority;
        }

        @Override
        public int compareTo(PriorityFuture<T> that) {
            // PriorityBlockingQueue hands out the smallest element first, so a lower
            // Priority.getValue() runs earlier. Equal priorities have no set order among
            // themselves, and a null argument sorts after this one.
            return that == null ? 1 : (this.priority.getValue() - that.priority.getValue());
        }
    }

    static class RequestTask implements Callable<HttpMessage> {

        private HttpRequest request;
        private BaseClient client;
        private Callback callback;

        public RequestTask(HttpRequest request, BaseClient client) {
            this(request, client, null);
        }

        public RequestTask(HttpRequest request, BaseClient client, Callback callback) {
            this.request = request;
            this.client = client;
            this.callback = callback;
        }

        @Override
        public HttpMessage call() throws Exception {
                // call never throws despite its signature. Any exception from performRequest or
                // from onSuccess is caught, passed to onFailure and turned into a null result.
                try {
                    HttpMessage response = client.performRequest(request);
                    if (response != null) {
                        // A non-null reply that is not an ApiResponse counts as a failure and
                        // yields null.
                        if (response instanceof ApiResponse) {
                            if (callback != null) {
                                callback.onSuccess(request, response);
                            }
                            return response;
                        } else {
                            if (callback != null) {
                                callback.onFailure(new Exception("not ad response"));
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(new Exception("non response"));
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }
            return null;
        }
    }

    public static class NamedThreadFactory implements ThreadFactory {
        /**
         * Static counters are shared by all factories: poolIdCounter numbers each factory and
         * totalThreadCounter counts threads from any of them, while threadIdCounter counts per
         * factory. Example: the first thread of the first factory is named
         * pool-id-1-thread-id-1-total-thread-num-1.
         */
        private static final AtomicInteger poolIdCounter = new AtomicInteger(1);
        private static final AtomicInteger totalThreadCounter = new AtomicInteger(1);
        private final ThreadGroup threadGroup;
        private final AtomicInteger threadIdCounter = new AtomicInteger(1);
        private final String poolName;

        public NamedThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            // Uses the security manager's thread group when one is installed; otherwise it uses
            // the group of the thread that built the factory.
            this.threadGroup = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            this.poolName = "pool-id-" + poolIdCounter.getAndIncrement();
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // A stack size of 0 asks for the JVM default.
            Thread newThread = new Thread(threadGroup, runnable, poolName + "-thread-id-" + this.threadIdCounter.getAndIncrement() + "-total-thread-num-" + totalThreadCounter.getAndIncrement(), 0);
            // New threads inherit daemon status and priority from the creating thread, so both are
            // reset here.
            if (newThread.isDaemon()) {
                newThread.setDaemon(false);
            }
            if (newThread.getPriority() != Thread.NORM_PRIORITY) {
                newThread.setPriority(Thread.NORM_PRIORITY);
            }
            return newThread;
        }
    }

}
