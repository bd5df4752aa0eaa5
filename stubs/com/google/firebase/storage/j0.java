// Stand-in for Firebase Storage's transfer task base (not served here; called as storage.j0): a real Task
// whose result is the transfer's last snapshot, backed by a TaskCompletionSource.
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Executor;

public abstract class j0 extends Task<j0.b_2> {
    final TaskCompletionSource<b_2> source = new TaskCompletionSource<>();

    /** How far a transfer is. */
    public static class b_2 {
        private final long bytesTransferred;
        private final long totalByteCount;

        b_2(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        /** Bytes transferred so far. */
        public long b() {
            return bytesTransferred;
        }

        /** Bytes in all (-1 while unknown). */
        public long c() {
            return totalByteCount;
        }
    }

    private Task<b_2> task() {
        return source.getTask();
    }

    @Override
    public Task<b_2> addOnCanceledListener(OnCanceledListener listener) {
        task().addOnCanceledListener(listener);
        return this;
    }

    @Override
    public Task<b_2> addOnCanceledListener(Activity activity, OnCanceledListener listener) {
        task().addOnCanceledListener(activity, listener);
        return this;
    }

    @Override
    public Task<b_2> addOnCanceledListener(Executor executor, OnCanceledListener listener) {
        task().addOnCanceledListener(executor, listener);
        return this;
    }

    @Override
    public Task<b_2> addOnCompleteListener(OnCompleteListener<b_2> listener) {
        task().addOnCompleteListener(listener);
        return this;
    }

    @Override
    public Task<b_2> addOnCompleteListener(Activity activity, OnCompleteListener<b_2> listener) {
        task().addOnCompleteListener(activity, listener);
        return this;
    }

    @Override
    public Task<b_2> addOnCompleteListener(Executor executor, OnCompleteListener<b_2> listener) {
        task().addOnCompleteListener(executor, listener);
        return this;
    }

    @Override
    public Task<b_2> addOnFailureListener(OnFailureListener listener) {
        task().addOnFailureListener(listener);
        return this;
    }

    @Override
    public Task<b_2> addOnFailureListener(Activity activity, OnFailureListener listener) {
        task().addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public Task<b_2> addOnFailureListener(Executor executor, OnFailureListener listener) {
        task().addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public Task<b_2> addOnSuccessListener(OnSuccessListener<? super b_2> listener) {
        task().addOnSuccessListener(listener);
        return this;
    }

    @Override
    public Task<b_2> addOnSuccessListener(Activity activity, OnSuccessListener<? super b_2> listener) {
        task().addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public Task<b_2> addOnSuccessListener(Executor executor, OnSuccessListener<? super b_2> listener) {
        task().addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public Exception getException() {
        return task().getException();
    }

    @Override
    public b_2 getResult() {
        return task().getResult();
    }

    @Override
    public <X extends Throwable> b_2 getResult(Class<X> exceptionType) throws X {
        return task().getResult(exceptionType);
    }

    @Override
    public boolean isCanceled() {
        return task().isCanceled();
    }

    @Override
    public boolean isComplete() {
        return task().isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task().isSuccessful();
    }
}
