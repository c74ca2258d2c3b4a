/*
 * Job-scheduler entry point that hands each run to NotificationJobIntentService as an in-app and
 * notification fetch.
 */
package com.syleza.sdk;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {

        try {
            Intent intent = new Intent(JobSchedulerService.this, NotificationJobIntentService.class);
            intent.setAction(SdkConstants.ACTION_FETCH_INAPP_AND_NOTIFICATIONS);
            NotificationJobIntentService.enqueueWork(JobSchedulerService.this, intent);
            // jobFinished is called with reschedule set, and false is then returned to say no work
            // is still running; a failure to enqueue is only logged.
            jobFinished(params, true);
        } catch (Exception e) {
            SdkUtils.log(LogLevel.DEBUG, "JobSchedulerService", "Exception in starting intent for fetching inapp and notificaiton : %s", e);
        }

        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
