/*
 * Runs download callables one at a time on a lazily created single-thread executor, wrapping each
 * in a runnable that calls it again while a Retryable task asks for it. cancelAll shuts the
 * current executor down, returns its queued runnables and installs a fresh executor so later
 * submits keep working.
 */
package com.dorrarex.SDK.download;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadExecutor {
    private ExecutorService executor;

    private ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    public List<Runnable> cancelAll() {
        List<Runnable> list;
        if (executor != null) {
            list = new ArrayList<Runnable>(executor.shutdownNow());
            executor = Executors.newSingleThreadExecutor();
        } else {
            list = new ArrayList<Runnable>();
        }
        return list;
    }

    interface Retryable{
        // Whether the task should be run once more.
        boolean shouldRetry();
    }

    private static class RetryRunnable implements Runnable {
        private Callable task;
        public RetryRunnable(Callable task){
            this.task = task;
        }
        public void run() {
            try {
                task.call();
                // A callable that is not Retryable runs once, and an exception from any call ends
                // the loop with no further runs.
                while (task instanceof Retryable && ((Retryable)task).shouldRetry()){
                    task.call();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void submit(final Callable callable) {
        try {
            getExecutor().submit(new RetryRunnable(callable));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
