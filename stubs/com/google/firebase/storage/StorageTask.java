// Stand-in for Firebase Storage's transfer task base (not served here): a real Task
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

/**
 * Unlike the real StorageTask, which is generic over its snapshot type and also offers cancel,
 * pause, resume, getSnapshot and progress and pause listeners, this class declares only the plain
 * Task methods. Each of them is passed on to the task of source, so it completes only when source
 * is given a result or an exception.
 */
public abstract class StorageTask extends Task<StorageTask.TaskSnapshot> {
    final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();

    /** How far a transfer is. */
    public static class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        /** Bytes transferred so far. */
        public long getBytesTransferred() {
            return bytesTransferred;
        }

        /** Bytes in all (-1 while unknown). */
        public long getTotalByteCount() {
            return totalByteCount;
        }
    }

    private Task<TaskSnapshot> task() {
        return source.getTask();
    }

    @Override
    public Task<TaskSnapshot> addOnCanceledListener(OnCanceledListener listener) {
        task().addOnCanceledListener(listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnCanceledListener(Activity activity, OnCanceledListener listener) {
        task().addOnCanceledListener(activity, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnCanceledListener(Executor executor, OnCanceledListener listener) {
        task().addOnCanceledListener(executor, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnCompleteListener(OnCompleteListener<TaskSnapshot> listener) {
        task().addOnCompleteListener(listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnCompleteListener(Activity activity, OnCompleteListener<TaskSnapshot> listener) {
        task().addOnCompleteListener(activity, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnCompleteListener(Executor executor, OnCompleteListener<TaskSnapshot> listener) {
        task().addOnCompleteListener(executor, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(OnFailureListener listener) {
        task().addOnFailureListener(listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(Activity activity, OnFailureListener listener) {
        task().addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(Executor executor, OnFailureListener listener) {
        task().addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task().addOnSuccessListener(listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        task().addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        task().addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public Exception getException() {
        return task().getException();
    }

    @Override
    public TaskSnapshot getResult() {
        return task().getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> exceptionType) throws X {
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
