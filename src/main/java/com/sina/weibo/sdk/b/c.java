/*
 * A small asynchronous task that runs the subclass's o() in a FutureTask and delivers the result
 * to onPostExecute on the main thread. P raises nothing itself: it sets the worker thread priority
 * to S and calls o(). When Q completes, done() wraps the result in a holder and posts it to R, the
 * main-looper handler. R then calls onPostExecute and moves the volatile state O from b.Y to b.aa.
 * Q must be run by some executor for anything to happen.
 */
package com.sina.weibo.sdk.b;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public abstract class c<Params, Progress, Result> {
    Params[] T;
    volatile int O = b.Y;
    int S = 5;
    Handler R = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message message) {
            a holder = (a) message.obj;
            if (message.what == 1) {
                holder.W.onPostExecute(holder.X[0]);
                holder.W.O = b.aa;
                // Clearing obj drops the holder's references to the task and result before the
                // Message is recycled.
                message.obj = null;
            }
        }
    };
    final d<Params, Result> P = new d<Params, Result>() {
        @Override
        public final Result call() {
            Process.setThreadPriority(c.this.S);
            return c.this.o();
        }
    };
    final FutureTask<Result> Q = new FutureTask<Result>(P) {
        @Override
        protected void done() {
            try {
                R.obtainMessage(1, new a<Result>(c.this, get())).sendToTarget();
            } catch (InterruptedException e) {
                // no result to deliver
            } catch (ExecutionException e) {
                // the task failed: onPostExecute gets null and the task is finished
                R.obtainMessage(1, new a<Result>(c.this, (Result) null)).sendToTarget();
            }
        }
    };

    protected abstract Result o();

    protected void onPostExecute(Result result) {
    }

    private static final class a<Data> {
        final c W;
        /**
         * X is a varargs array. The handler reads only X[0], the single result.
         */
        final Data[] X;

        a(c task, Data... data) {
            W = task;
            X = data;
        }
    }

    private abstract class c_2 extends FutureTask<Result> implements Comparable<Object> {
        int priority;

        public c_2(d callable) {
            super(callable);
            // The priority is copied from the callable, which defaults to 10 in d.
            priority = callable.priority;
        }
    }

    private abstract static class d<Params, Result> implements Callable<Result> {
        Params[] ac;
        int priority = 10;

        private d() {
        }
    }

    // task states
    public static final class b {
        public static final int Y = 1;
        public static final int Z = 2;
        public static final int aa = 3;
        private static final int[] ab = new int[]{Y, Z, aa};

        public static int[] p() {
            // A clone is returned so callers cannot change the shared ab array.
            return (int[]) ab.clone();
        }

        protected b() {
        }
    }
}
