// Stand-in for the billing SDK's task type (named e as the app imports it): holds one answer,
// a result or an exception, and tells the listeners about it on the main looper, whether they
// were added before or after the answer came.
package c.b.e.a;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class e<TResult> {

    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<d_2<TResult>> successListeners = new ArrayList<d_2<TResult>>();
    private final List<c_2> failureListeners = new ArrayList<c_2>();

    public static <T> e<T> forResult(T result) {
        e<T> task = new e<T>();
        task.setResult(result);
        return task;
    }

    public synchronized e<TResult> a(d_2<TResult> listener) {
        if (!complete) successListeners.add(listener);
        else if (exception == null) postSuccess(listener, result);
        return this;
    }

    public synchronized e<TResult> a(c_2 listener) {
        if (!complete) failureListeners.add(listener);
        else if (exception != null) postFailure(listener, exception);
        return this;
    }

    public synchronized void setResult(TResult result) {
        if (complete) throw new IllegalStateException("task already complete");
        complete = true;
        this.result = result;
        for (d_2<TResult> listener : successListeners) postSuccess(listener, result);
        successListeners.clear();
        failureListeners.clear();
    }

    public synchronized void setException(Exception exception) {
        if (complete) throw new IllegalStateException("task already complete");
        complete = true;
        this.exception = exception;
        for (c_2 listener : failureListeners) postFailure(listener, exception);
        successListeners.clear();
        failureListeners.clear();
    }

    private static <T> void postSuccess(final d_2<T> listener, final T result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result);
            }
        });
    }

    private static void postFailure(final c_2 listener, final Exception exception) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(exception);
            }
        });
    }
}
