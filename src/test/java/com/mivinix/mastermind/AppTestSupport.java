package com.mivinix.mastermind;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.awareness.Awareness;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mivinix.mastermind.model.AuthenticationManager;
import com.mivinix.mastermind.model.ClientManager;
import com.mivinix.mastermind.model.DataManager;
import com.mivinix.mastermind.model.MessageQueue;
import com.mivinix.mastermind.model.webserver.MediaServer;
import com.mivinix.mastermind.server.MastermindServer;
import com.samsung.multiscreen.Search;
import com.velvino.common.model.api.IncomingMessage;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.Mode;
import com.velvino.common.model.api.OutgoingMessage;

import android.support.v7.media.MediaRouter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's Robolectric tests: the Mastermind server stand-in on loopback with the
 * server and analytics URLs pointed at it, and, after each test, every app singleton and
 * stand-in network forgotten (Robolectric keeps static state between tests), so that the next
 * test's application builds them afresh.
 */
public abstract class AppTestSupport {

    protected Application app;
    protected MastermindServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The phone's default notification sound, which campaign notifications read.
        Settings.System.putString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND,
                "content://media/internal/audio/media/1");
        server = new MastermindServer(0);
        server.start();
        DataManager.getInstance(app).setServerUrl(server.getUrl());
        DataManager.getInstance(app).setAnalyticsServerUrl(server.getUrl() + "analytics");
    }

    @After
    public void forgetState() throws Exception {
        // A test's AsyncTasks (FCM upstream sends) finish first: one still running would build
        // singletons anew, and could deadlock with the next test's application start.
        FutureTask<Void> drained = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(drained);
        drained.get(30, TimeUnit.SECONDS);
        server.stop();
        MediaServer mediaServer = MediaServer.getInstance(8088, app);
        if (mediaServer.isAlive()) {
            mediaServer.stop();
        }
        resetSingletons(new File(AppTestSupport.class.getResource("/com/mivinix/mastermind/R.class").toURI()).getParentFile(),
                "com.mivinix.mastermind");
        MediaRouter.reset();
        Search.reset();
        Awareness.reset();
        Tracker.reset();
        FirebaseAnalytics.reset();
        FirebaseMessaging.reset();
    }

    /** Plays a user who signed in earlier: sign-in is not rebuilt, it only stores the token. */
    protected void signIn() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(AuthenticationManager.PREF_AUTH_TOKEN, "test-token").commit();
    }

    /** Feeds the server's message to the queue as ModelTesterActivity does; gives its tracking id. */
    protected String send(OutgoingMessage<?> message, boolean test) {
        if (test) {
            message.getData().setMode(Mode.TEST);
        }
        message.encryptData(ClientManager.getInstance(app).getUniqueDeviceID());
        MessageQueue.getInstance(app).onIncomingMessage(new IncomingMessage(message.toJSONObject().toString()));
        return message.getData().getTrackingId();
    }

    protected void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A phone activity that takes intents of this action, scheme and category. */
    protected void addActivity(String packageName, String action, String scheme, String category) {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** The intent of the service started last. */
    protected Intent lastStartedService() {
        List<Intent> started = shadowOf(app).getAllStartedServices();
        return started.get(started.size() - 1);
    }

    /** Idles the main looper until the condition holds, for at most 15 seconds. */
    protected void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idleMain();
            Thread.sleep(20);
        }
    }

    /**
     * Every message that has reached the server stand-in, decrypted, in order; waits (idling the
     * main looper, where Volley delivers) until at least count have come.
     */
    protected List<IncomingMessage> awaitMessages(int count) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idleMain();
            List<IncomingMessage> messages = new ArrayList<>();
            for (MastermindServer.Request request : server.getRequests()) {
                IncomingMessage incoming = new IncomingMessage(request.body);
                if (incoming.decryptData(ClientManager.getInstance(app).getUniqueDeviceID())) {
                    messages.add(incoming);
                }
            }
            if (messages.size() >= count || System.currentTimeMillis() > end) {
                return messages;
            }
            Thread.sleep(20);
        }
    }

    /** The data of awaitMessages' messages. */
    protected List<JSONObject> awaitData(int count) throws Exception {
        List<JSONObject> data = new ArrayList<>();
        for (IncomingMessage message : awaitMessages(count)) {
            data.add(new JSONObject(message.getData()));
        }
        return data;
    }

    /** The decrypted message that answers the request with this tracking id; fails when none came. */
    protected IncomingMessage awaitReply(String trackingId) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (IncomingMessage message : awaitMessages(0)) {
                if (trackingId.equals(new MessageData(message.getData()).getTrackingId())) {
                    return message;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no reply to " + trackingId);
    }

    /** A content provider that plays the phone's data for queries only. */
    public abstract static class QueryProvider extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Nulls every static field that holds an instance of its own class (the singletons). */
    private static void resetSingletons(File dir, String packageName) throws Exception {
        for (File file : dir.listFiles()) {
            String name = packageName + "." + file.getName();
            if (file.isDirectory()) {
                resetSingletons(file, name);
            } else if (file.getName().endsWith(".class")) {
                Class<?> type = Class.forName(name.substring(0, name.length() - ".class".length()), false,
                        AppTestSupport.class.getClassLoader());
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
    }
}
