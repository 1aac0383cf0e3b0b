/*
 * Checks that a job failing inside the app's job queue reaches the Android log under the "JOBS"
 * tag at error level with its exception attached. FailingJob throws on its first run and asks not
 * to be retried, and the test polls Robolectric's captured log until that exception appears.
 */
package com.pelrolix.music;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;

/** The job queue that App sets up writes its log lines through JobLogger. */
@RunWith(RobolectricTestRunner.class)
public class JobLoggerTest {

    /**
     * A job whose only run throws an IllegalStateException, so the queue's error path is the only
     * logging it can trigger.
     */
    static class FailingJob extends Job {
        FailingJob() {
            super(new Params(1));
        }
        @Override public void onAdded() {}
        @Override public void onRun() throws Throwable {
            throw new IllegalStateException("no cover");
        }
        @Override protected void onCancel() {}
        /**
         * Returning false means the queue does not retry the job, so the exception is logged for
         * one run and never re-run.
         */
        @Override protected boolean shouldReRunOnThrowable(Throwable t) {
            return false;
        }
    }

    @Test public void jobErrorsAreLoggedUnderJobs() throws Exception {
        App.getJobManager().addJob(new FailingJob());
        ShadowLog.LogItem error = null;
        // The job runs on a queue worker thread, so the captured log is polled every 50 ms for up
        // to 100 rounds (about 5 s) until an entry carries the thrown exception.
        for (int i = 0; i < 100 && error == null; i++) {
            Thread.sleep(50);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JOBS")) {
                if (item.throwable instanceof IllegalStateException) error = item;
            }
        }
        assertNotNull(error);
        assertEquals(android.util.Log.ERROR, error.type);
        // The message must not keep any "%" placeholder, so it has to be formatted before it is
        // written.
        assertFalse(error.msg.contains("%"));
    }
}
