// Stand-in for Play services' Task: work that completes later. Listeners run on the main looper once
// it has completed, whether they were added before or after.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class Task<T> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    /** A task that runs work on the main looper and completes with what it returns or throws. */
    public static <T> Task<T> call(Callable<T> work) {
        Task<T> task = new Task<>();
        task.post(() -> {
            try {
                task.setResult(work.call());
            } catch (Exception e) {
                task.setException(e);
            }
        });
        return task;
    }

    public void setResult(T value) {
        finish(value, null);
    }

    public void setException(Exception e) {
        finish(null, e);
    }

    private void finish(T value, Exception e) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        complete = true;
        result = value;
        exception = e;
        for (Runnable listener : waiting) {
            post(listener);
        }
        waiting.clear();
    }

    protected void post(Runnable runnable) {
        main.post(runnable);
    }

    private Task<T> whenComplete(Runnable listener) {
        if (complete) {
            post(listener);
        } else {
            waiting.add(listener);
        }
        return this;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        return whenComplete(() -> listener.onComplete(this));
    }

    /** The listener is dropped if the activity is destroyed by the time the task completes. */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        return whenComplete(() -> {
            if (!activity.isDestroyed()) {
                listener.onComplete(this);
            }
        });
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        return whenComplete(() -> {
            if (exception == null) {
                listener.onSuccess(result);
            }
        });
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return whenComplete(() -> {
            if (exception != null) {
                listener.onFailure(exception);
            }
        });
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isSuccessful() {
        return complete && exception == null;
    }

    public T getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new RuntimeException(exception);
        }
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
