/*
 * Schedules and runs a periodic background job that sends a HEAD request to the server and mirrors
 * the session cookie and last message id into the "BackgroundServicePrefs" preferences.
 * enqueuePolling registers the job as unique periodic work that needs a connected network.
 * pollSession stores the given session, runs checkSession and completes the ResultCompleter with
 * success or failure. onStopped and checkSession share activeRequest and stopRequested, so a stop
 * that arrives before or during the request cancels the call in flight.
 */
package net.garlavel;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.WorkerParameters;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.AsyncUtils;
import unnamed.BackoffMode;
import unnamed.BaseWorker;
import unnamed.ClientInfo;
import unnamed.CollectionUtils;
import unnamed.CookieUtils;
import unnamed.ExistingWorkMode;
import unnamed.FailureResult;
import unnamed.HttpCall;
import unnamed.HttpClient;
import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.MathUtils;
import unnamed.NetworkRequestHolder;
import unnamed.NetworkRequirement;
import unnamed.PeriodicRequest;
import unnamed.PeriodicRequestBuilder;
import unnamed.PrefsUtils;
import unnamed.RequestBuilder;
import unnamed.ResultCompleter;
import unnamed.ResultFuture;
import unnamed.SuccessResult;
import unnamed.WorkChain;
import unnamed.WorkConstraints;
import unnamed.WorkScheduler;
import unnamed.WorkSpecData;
import unnamed.WorkerResolver;

public class AppPollingWorker extends BaseWorker {

    /**
     * Holds the call that checkSession is running so onStopped, possibly on another thread, can
     * cancel it; checkSession's finally block resets it to null.
     */
    public final AtomicReference<HttpCall> activeRequest = new AtomicReference<>();
    /**
     * Set by onStopped and never cleared here; checkSession reads it after publishing its call, so
     * a stop that came before activeRequest was set still cancels the request.
     */
    public final AtomicBoolean stopRequested = new AtomicBoolean(false);

    public AppPollingWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    /**
     * The work is enqueued under a unique name with KEEP, so calling this again while the work
     * exists leaves the current schedule and its interval untouched.
     */
    public static void enqueuePolling(Context context) {
        LinkedHashSet<Object> triggers = new LinkedHashSet<>();
        NetworkRequestHolder networkRequest = new NetworkRequestHolder(null);
        Set contentUriTriggers = CollectionUtils.toSet(triggers);
        // Only the network requirement is set to CONNECTED, and the content URI trigger set is
        // built from an empty set.
        WorkConstraints constraints = new WorkConstraints(networkRequest, NetworkRequirement.CONNECTED,
                false, false, false, false, -1L, -1L, contentUriTriggers);

        PeriodicRequestBuilder builder = new PeriodicRequestBuilder(1, AppPollingWorker.class);
        // repeat every 15 minutes with a 5 minute flex window
        WorkSpecData spec = builder.spec;
        spec.intervalMillis = 900000L;
        // The clamp bounds the flex between 5 and 15 minutes; an input of 300000 comes back
        // unchanged.
        spec.flexMillis = MathUtils.clamp(300000L, 300000L, 900000L);
        builder.tags.add("garlavel_polling");
        WorkSpecData backoffSpec = builder.spec;
        backoffSpec.constraints = constraints;
        builder.backoffCriteriaSet = true;
        backoffSpec.backoffMode = BackoffMode.EXPONENTIAL;
        // clamp(900000, 10000, 18000000) returns 900000, so the first retry waits 15 minutes and
        // later retries grow exponentially, within bounds of 10 seconds and 5 hours.
        backoffSpec.backoffDelayMillis = MathUtils.clamp(900000L, 10000L, 18000000L);
        PeriodicRequest request = (PeriodicRequest) builder.build();

        WorkScheduler scheduler = WorkScheduler.getInstance(context);
        List requests = Collections.singletonList(request);
        new WorkChain(scheduler, "garlavel_polling", ExistingWorkMode.KEEP, requests, 0).enqueue();
    }

    @Override
    public final void onStopped() {
        // The flag is set before activeRequest is read, and checkSession does the reverse, so at
        // least one side sees the other and the call is cancelled either way.
        stopRequested.set(true);
        HttpCall call = activeRequest.get();
        if (call != null && !call.canceled) {
            call.cancel();
        }
    }

    @Override
    public final ResultFuture startWork() {
        return AsyncUtils.toFuture(new WorkerResolver(this));
    }

    /**
     * Runs the HEAD request synchronously and throws IOException on a non-successful response.
     * After that it reads the cookies: a changed session resets the stored last message id to 0
     * before the new session is saved. The id from the cookie is then merged through
     * updateLastMessage.
     */
    public final void checkSession(SharedPreferences prefs, String currentSession) throws IOException {
        Context context = this.appContext;
        String lang = ClientInfo.acceptLanguage();
        RequestBuilder reqBuilder = new RequestBuilder(3);
        reqBuilder.url("https://www.demoapp.example/en/ajax-menu");
        reqBuilder.header("User-Agent", ClientInfo.userAgent(context, "Demoapp BG Android"));
        reqBuilder.header("Accept-Language", lang);
        reqBuilder.header("Accept", "*/*");
        reqBuilder.header("Referer", "https://www.demoapp.example/");
        reqBuilder.method("HEAD");
        HttpRequest request = new HttpRequest(reqBuilder);

        HttpClient client = MyApplication.getHttpClient();
        HttpCall call = new HttpCall(client, request);

        // The call is published before it runs so onStopped can reach it. Re-checking
        // stopRequested afterwards covers a stop that arrived before publication.
        activeRequest.set(call);
        if (stopRequested.get() && !call.canceled) {
            call.cancel();
        }

        try (HttpResponse response = call.execute()) {
            if (!response.successful) {
                throw new IOException("Unexpected server code: " + response.code);
            }

            String newSession = CookieUtils.getCookie("session2");
            String loggedIn = prefs.getString("session2", null);
            if (newSession != null && !Objects.equals(loggedIn, newSession)) {
                PrefsUtils.putLong(prefs, "last-message2", 0L);
                PrefsUtils.putSession(prefs, newSession);
            }

            if (newSession != null) {
                String lastMessageRaw = CookieUtils.getCookie("last-message2");
                // A missing, empty or non-numeric cookie leaves cookieId at 0; for example "abc"
                // throws NumberFormatException, which is ignored.
                long cookieId = 0;
                if (lastMessageRaw != null && !lastMessageRaw.isEmpty()) {
                    try {
                        cookieId = Long.parseLong(lastMessageRaw);
                    } catch (NumberFormatException ignored) {}
                }
                long storedId = prefs.getLong("last-message2", 0L);
                long newId = CookieUtils.updateLastMessage(context, cookieId, storedId);
                // Only a result of 0 or more is stored; a negative return leaves the saved id
                // unchanged.
                if (newId >= 0) {
                    PrefsUtils.putLong(prefs, "last-message2", newId);
                }
            }
        } finally {
            AtomicReference<HttpCall> currentRef = activeRequest;
            //noinspection StatementWithEmptyBody
            while (!currentRef.compareAndSet(call, null) && currentRef.get() == call) {}
        }
    }

    /**
     * A session that differs from the saved one is stored first, with the last message id reset to
     * 0. Any Throwable, including the IOException for a bad response, evicts all pooled
     * connections and reports failure. The completer is set only when the worker has not been
     * stopped.
     */
    public final void pollSession(Context context, String session, ResultCompleter completer) {
        SharedPreferences prefs = context.getSharedPreferences("BackgroundServicePrefs", Context.MODE_PRIVATE);
        try {
            String loggedIn = prefs.getString("session2", null);
            if (!session.equals(loggedIn)) {
                PrefsUtils.putLong(prefs, "last-message2", 0L);
                PrefsUtils.putSession(prefs, session);
            }
            checkSession(prefs, session);
            if (!isStopped()) completer.set(new SuccessResult());
        } catch (Throwable t) {
            MyApplication.getHttpClient().connectionPool.evictAll();
            if (!isStopped()) completer.set(new FailureResult());
        }
    }
}
