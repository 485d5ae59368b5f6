package net.garlavel;

import android.content.Context;
import android.content.Intent;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * The one-time START_WEBVIEW_WORK job, enqueued in MainActivity.onPause with a 10-minute delay and
 * cancelled by onResume.
 */
public class WebViewStartWorker extends Worker {
    public WebViewStartWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final Result doWork() {
        Context context = getApplicationContext();
        Intent serviceIntent = new Intent(context, BackgroundWebViewService.class);
        serviceIntent.setAction("net.garlavel.ACTION_START_FROM_WORKER");
        context.startForegroundService(serviceIntent);
        return Result.success();
    }
}// end of worker
