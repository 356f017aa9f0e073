package com.minetro.mglive;

import com.minetro.ad.provider.GdtAdProvider;
import com.minetro.channel.ChannelManager;
import com.minetro.channel.DouyuLauncher;
import com.minetro.channel.FavoriteStore;
import com.minetro.channel.tag.ChannelLimits;
import com.minetro.channel.tag.PluginLoader;
import com.minetro.channel.tag.PluginUrlParser;
import com.minetro.channel.tag.SpiderUrlParser;
import com.minetro.common.AppConfig;
import com.minetro.common.UrlConfig;
import com.minetro.download.Downloader;
import com.minetro.location.IpLocator;
import com.minetro.player.PlayerHolder;
import com.minetro.player.media.PlayerSettings;
import com.minetro.startup.AppBootstrap;
import com.minetro.startup.DialogHelper;
import com.minetro.startup.OnlineConfigManager;
import com.minetro.startup.StatReporter;
import com.minetro.startup.TaskExecutor;
import com.minetro.ui.ExitManager;
import com.minetro.update.AppUpdater;
import com.minetro.update.UpdateChecker;
import com.qq.e.ads.splash.SplashAD;
import com.umeng.onlineconfig.OnlineConfigAgent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Base of the app's tests. Plain-HTTP traffic goes through the JVM's proxy setting to a local
 * MockWebServer, which answers the requests whose line holds a key of routes (404 otherwise). The app keeps its state
 * in statics, which are put back after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    /**
     * Each class keeps its singleton in a static field named instance. It is cleared after each
     * test, so the next test builds it afresh.
     */
    private static final Class<?>[] SINGLETONS = {AppBootstrap.class, OnlineConfigManager.class, ChannelManager.class,
            UrlConfig.class, IpLocator.class, FavoriteStore.class, DouyuLauncher.class, ChannelLimits.class,
            PlayerHolder.class, SpiderUrlParser.class, PluginUrlParser.class, PluginLoader.class, PlayerSettings.class,
            GdtAdProvider.class, AppUpdater.class, UpdateChecker.class, ExitManager.class, DialogHelper.class,
            Downloader.class, OnlineConfigAgent.class, StatReporter.class, TaskExecutor.class};
    private static final java.util.logging.Logger SERVER_LOG = java.util.logging.Logger.getLogger(MockWebServer.class.getName());
    private static Map<Field, Object> config;
    protected static final Map<String, MockResponse> routes = new ConcurrentHashMap<>();
    protected static MockWebServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // AppConfig's mutable statics are captured once, before any test changes them, and put
        // back after each test.
        if (config == null) {
            config = new HashMap<>();
            for (Field field : AppConfig.class.getFields()) {
                // Final fields are skipped because they cannot be set back.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    config.put(field, field.get(null));
                }
            }
        }
        // Keeps the server's per-request info logs out of the test output.
        SERVER_LOG.setLevel(java.util.logging.Level.WARNING);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The first key found in the request line wins. ConcurrentHashMap gives no order,
                // so keys should not overlap.
                for (Map.Entry<String, MockResponse> route : routes.entrySet()) {
                    if (request.getRequestLine().contains(route.getKey())) {
                        return route.getValue();
                    }
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Only http.* is set, so https traffic does not go through this proxy.
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @Before
    public void installMedia() throws InterruptedException {
        Device.installMedia();
        // each test sees only its own requests
        while (server.takeRequest(0, java.util.concurrent.TimeUnit.MILLISECONDS) != null) {
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
        // Without a host, the port setting has no effect.
        System.clearProperty("http.proxyHost");
    }

    @After
    public void resetApp() throws Exception {
        ((ExecutorService) ReflectionHelpers.getField(TaskExecutor.getInstance(), "pool")).shutdownNow();
        // The app's pool is shut down just before this, so no task runs against the values put
        // back here.
        for (Map.Entry<Field, Object> field : config.entrySet()) {
            field.getKey().set(null, field.getValue());
        }
        for (Class<?> singleton : SINGLETONS) {
            // The next getInstance makes a new object; for TaskExecutor that means a fresh pool.
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        // Routes from one test must not answer requests in the next.
        routes.clear();
        SplashAD.setNoAdForTests(false);
        // Tests may point these endpoints elsewhere; clearing them brings back the defaults.
        System.clearProperty("umeng.onlineconfig.url");
        System.clearProperty("iflytek.update.url");
        System.clearProperty("dalsaria.update.url");
    }

    /** Starts the main activity with the given start intent (or none), its surface shown. */
    protected static MainActivity startActivity(android.content.Intent intent) {
        MainActivity activity = org.robolectric.Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Device.showSurface(activity);
        // Lets half a second of clock time pass so start-up work can settle.
        Device.run(500);
        return activity;
    }

    /** Presses and releases a remote key on the view, or on the activity when view is null. */
    protected static void press(MainActivity activity, android.view.View view, int keyCode) {
        // Both down and up are sent, as in a real key press.
        for (int action : new int[]{android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) {
            android.view.KeyEvent event = new android.view.KeyEvent(action, keyCode);
            if (view == null) {
                activity.dispatchKeyEvent(event);
            } else {
                view.dispatchKeyEvent(event);
            }
        }
        Device.run(500);
    }

    /** What the activity's player plays, see Device.stream. */
    protected static String playing() {
        // String.valueOf turns a null stream into the text null.
        return String.valueOf(Device.stream(PlayerHolder.getInstance().player));
    }

    /** The catalogue's channel of that name, or null. */
    protected static com.minetro.channel.Channel channel(String name) {
        // If names repeat, the first match wins.
        for (com.minetro.channel.Channel channel : ChannelManager.getInstance().getChannels()) {
            if (channel.getName().equals(name)) {
                return channel;
            }
        }
        return null;
    }

    protected static java.util.List<String> names(java.util.List<com.minetro.channel.Channel> channels) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (com.minetro.channel.Channel channel : channels) {
            names.add(channel.getName());
        }
        return names;
    }

    /** Whether a request line received since the last look holds part. */
    protected static boolean requested(String part) throws InterruptedException {
        RecordedRequest request;
        // Each request looked at is taken off the queue, so a later call sees only newer ones. The
        // loop stops after 100 ms with no request.
        while ((request = server.takeRequest(100, java.util.concurrent.TimeUnit.MILLISECONDS)) != null) {
            if (request.getRequestLine().contains(part)) {
                return true;
            }
        }
        return false;
    }

    protected static MockResponse answer(String body) {
        return new MockResponse().setBody(body);
    }

    /** Lets clock time pass until the condition holds, for at most ten seconds of real time. */
    protected static boolean waitFor(BooleanSupplier condition) {
        // The limit is in real time, not clock time, so a condition that never holds ends after
        // ten seconds.
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end && !condition.getAsBoolean()) {
            Device.run(100);
        }
        // Checked once more, so a condition that became true just as time ran out still counts.
        return condition.getAsBoolean();
    }
}
