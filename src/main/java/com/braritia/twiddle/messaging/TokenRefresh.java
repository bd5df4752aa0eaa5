package com.braritia.twiddle.messaging;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.sendbird.android.SendBird;
import com.sendbird.android.SendBirdException;

import com.crashlytics.android.Crashlytics;

/**
 * Worker that registers its "token" input value for the current chat user; any error is only logged to Crashlytics.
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
