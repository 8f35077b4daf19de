package app.common.lib.ui.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * AsyncTask-shaped task: onPreExecute runs on the calling thread, doInBackground on a worker
 * thread and onPostExecute on the main thread. A cancelled task skips onPostExecute.
 * Each instance runs once.
 */
public abstract class BackgroundTask<Params, Progress, Result> {

    public enum TaskStatus {
        PENDING,
        RUNNING,
        FINISHED
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static Handler mainHandler;

    private volatile TaskStatus status = TaskStatus.PENDING;
    private volatile boolean cancelled = false;
    private Future<?> future;

    public void onPreExecute() {
    }

    public abstract Result doInBackground(Params... params);

    public void onPostExecute(Result result) {
    }

    public final TaskStatus getStatus() {
        return status;
    }

    /**
     * Stops the task: onPostExecute will not run. With mayInterruptIfRunning the worker thread is
     * interrupted as well.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        if (future != null) {
            return future.cancel(mayInterruptIfRunning);
        }
        return true;
    }

    @SafeVarargs
    public final BackgroundTask<Params, Progress, Result> execute(final Params... params) {
        if (status != TaskStatus.PENDING) {
            throw new IllegalStateException("A task can be executed only once");
        }
        status = TaskStatus.RUNNING;
        onPreExecute();
        future = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                try {
                    if (!cancelled) {
                        result = doInBackground(params);
                    }
                } finally {
                    final Result finalResult = result;
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            status = TaskStatus.FINISHED;
                            if (!cancelled) {
                                onPostExecute(finalResult);
                            }
                        }
                    });
                }
            }
        });
        return this;
    }

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
