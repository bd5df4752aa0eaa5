package com.braritia.twiddle.messaging;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import c.j.a.r;
import c.j.a.s;

import com.crashlytics.android.a_2;

/**
 * Worker that hands its "token" input value to r.a; any error is only passed to a_2.a.
 */
public class TokenRefresh extends Worker {
    public TokenRefresh(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        r.a(getInputData().getString("token"),
                new r.r1() {
                    @Override
                    public void a(r.q1 result, s e) {
                        if (e != null) {
                            a_2.a(e);
                        }
                    }
                });
        // Always returns success; an error reported to the callback cannot change this result.
        return ListenableWorker.Result.success();
    }
}
