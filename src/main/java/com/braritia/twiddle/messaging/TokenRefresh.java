package com.braritia.twiddle.messaging;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.sendbird.android.SendBird;
import com.sendbird.android.SendBirdException;

import com.crashlytics.android.Crashlytics;

/**
 * Worker that hands its "token" input value to r.a; any error is only passed to a_2.a.
 */
public class TokenRefresh extends Worker {
    public TokenRefresh(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        SendBird.registerPushTokenForCurrentUser(getInputData().getString("token"),
                new SendBird.RegisterPushTokenWithStatusHandler() {
                    @Override
                    public void onRegistered(SendBird.PushTokenRegistrationStatus result, SendBirdException e) {
                        if (e != null) {
                            Crashlytics.logException(e);
                        }
                    }
                });
        // Always returns success; an error reported to the callback cannot change this result.
        return ListenableWorker.Result.success();
    }
}
