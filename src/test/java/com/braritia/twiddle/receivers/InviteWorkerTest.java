/*
 * Covers the invite reminder. The first test schedules invite work for different reasons with
 * AppUtils.scheduleInviteWorker and reads back WorkManager's work under the tag invite. It depends
 * on that shared tag and on a per-reason preference that stops the same reason from scheduling
 * again. The second test opens the invite screen, checks the share chooser it starts, and checks
 * that the screen closes when the chooser returns.
 */
package com.braritia.twiddle.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.braritia.twiddle.TwiddleTestCase;
import com.braritia.twiddle.activities.DummyInviteActivity;
import com.braritia.twiddle.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

public class InviteWorkerTest extends TwiddleTestCase {

    /**
     * Collects the state of every work item tagged invite; get() waits on WorkManager's future for
     * the list.
     */
    private static List<WorkInfo.State> inviteWork(Context app) throws Exception {
        List<WorkInfo.State> states = new ArrayList<>();
        for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosByTag("invite").get()) states.add(info.getState());
        return states;
    }

    @Test
    public void aSaveQueuesOneInviteOncePerReason() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Settles before scheduling, so work queued while the app started cannot blur the counts
        // below.
        settle();
        AppUtils.scheduleInviteWorker(app, 20, "SAVE");
        settle();
        AppUtils.scheduleInviteWorker(app, 20, "SHARE");
        settle();
        List<WorkInfo.State> states = inviteWork(app);
        // Two work items are recorded for the two reasons, but only one of them is still enqueued,
        // so a second reason does not add a second pending invite.
        assertEquals(2, states.size());
        assertEquals(1, states.stream().filter(s -> s == WorkInfo.State.ENQUEUED).count());

        // Cancelling and then pruning empties the tagged list, so the second half starts from no
        // invite work.
        WorkManager.getInstance(app).cancelAllWorkByTag("invite");
        WorkManager.getInstance(app).pruneWork();
        settle();
        // Marks the save reason as already used; scheduling with SAVE afterwards must enqueue
        // nothing.
        AppUtils.setPreference(app, "INVITE_SAVE", "1");
        AppUtils.scheduleInviteWorker(app, 20, "SAVE");
        settle();
        assertEquals(0, inviteWork(app).stream().filter(s -> s == WorkInfo.State.ENQUEUED).count());
    }

    @Test
    public void theInviteScreenSharesTheLinkAndClosesOnReturn() {
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), DummyInviteActivity.class);
        ActivityController<DummyInviteActivity> controller = Robolectric.buildActivity(DummyInviteActivity.class, tap).setup();
        ShadowActivity.IntentForResult share = shadowOf(controller.get()).getNextStartedActivityForResult();
        // The share is started for a result with request code 101.
        assertEquals(101, share.requestCode);
        // The started intent is a chooser that wraps the send intent under EXTRA_INTENT, and the
        // shared text is read from that inner intent.
        String text = ((Intent) share.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("Come and make short videos with me"));
        assertTrue(text.endsWith("http://www.app.example/"));

        // Returning from the chooser, even cancelled and with no data, must finish the invite
        // screen.
        shadowOf(controller.get()).receiveResult(share.intent, Activity.RESULT_CANCELED, null);
        assertTrue(controller.get().isFinishing());
    }
}
