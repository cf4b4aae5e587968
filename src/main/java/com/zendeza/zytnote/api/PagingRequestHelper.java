package com.zendeza.zytnote.api;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs the network requests of one paged list: at most one request of each type at a time. It keeps
 * the failed ones for retryAllFailed() and tells its listeners of every change.
 */
public class PagingRequestHelper {

    public enum RequestType {
        INITIAL, BEFORE, AFTER
    }

    private enum Status {
        RUNNING, SUCCESS, FAILED
    }

    public interface Request {
        void run(Callback callback);

        /**
         * Only the first recordSuccess or recordFailure of a callback counts.
         */
        class Callback {
            private final AtomicBoolean called = new AtomicBoolean();
            private final PagingRequestHelper helper;
            private final RequestType type;
            private final Request request;

            Callback(PagingRequestHelper helper, RequestType type, Request request) {
                this.helper = helper;
                this.type = type;
                this.request = request;
            }

            public void recordSuccess() {
                if (called.compareAndSet(false, true)) {
                    helper.finish(type, null, null);
                }
            }

            public void recordFailure(Throwable error) {
                if (called.compareAndSet(false, true)) {
                    helper.finish(type, request, error);
                }
            }
        }
    }

    public interface Listener {
        void onStatusChange(StatusReport report);
    }

    /**
     * The state of each request type when the report was made. A type that never ran counts as a
     * success.
     */
    public static class StatusReport {
        private final Status[] statuses;
        private final Throwable[] errors;

        StatusReport(Status[] statuses, Throwable[] errors) {
            this.statuses = statuses;
            this.errors = errors;
        }

        /** No request is running or has failed. */
        public boolean isSuccess() {
            for (Status status : statuses) {
                if (status != Status.SUCCESS) {
                    return false;
                }
            }
            return true;
        }

        public boolean hasError() {
            for (Status status : statuses) {
                if (status == Status.FAILED) {
                    return true;
                }
            }
            return false;
        }

        public Throwable getErrorFor(RequestType type) {
            return errors[type.ordinal()];
        }
    }

    private final Executor retryExecutor;
    private final Status[] statuses = {Status.SUCCESS, Status.SUCCESS, Status.SUCCESS};
    private final Throwable[] errors = new Throwable[3];
    private final Request[] failed = new Request[3];
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public PagingRequestHelper(Executor retryExecutor) {
        this.retryExecutor = retryExecutor;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Runs the request unless one of the same type is still running; returns whether it ran.
     */
    public boolean runIfNotRunning(RequestType type, Request request) {
        StatusReport report;
        synchronized (this) {
            int i = type.ordinal();
            if (statuses[i] == Status.RUNNING) {
                return false;
            }
            statuses[i] = Status.RUNNING;
            errors[i] = null;
            failed[i] = null;
            report = report();
        }
        dispatch(report);
        request.run(new Request.Callback(this, type, request));
        return true;
    }

    /**
     * Runs each failed request again on the executor; returns whether there was one.
     */
    public boolean retryAllFailed() {
        boolean any = false;
        for (RequestType type : RequestType.values()) {
            Request request;
            synchronized (this) {
                request = failed[type.ordinal()];
                failed[type.ordinal()] = null;
            }
            if (request != null) {
                any = true;
                retryExecutor.execute(() -> runIfNotRunning(type, request));
            }
        }
        return any;
    }

    private void finish(RequestType type, Request failedRequest, Throwable error) {
        StatusReport report;
        synchronized (this) {
            int i = type.ordinal();
            statuses[i] = failedRequest == null ? Status.SUCCESS : Status.FAILED;
            errors[i] = error;
            failed[i] = failedRequest;
            report = report();
        }
        dispatch(report);
    }

    private StatusReport report() {
        return new StatusReport(statuses.clone(), errors.clone());
    }

    private void dispatch(StatusReport report) {
        for (Listener listener : listeners) {
            listener.onStatusChange(report);
        }
    }
}
