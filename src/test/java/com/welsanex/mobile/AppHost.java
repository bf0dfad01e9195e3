/*
 * Test helper with only static members; its state lasts across tests in JVM system properties and
 * static fields. Tests call startServer, then newProcess to reset app-wide statics, then
 * optionally openDatabase. runUntil drives the app by repeatedly draining started CrawlerService
 * intents and idling the Robolectric main looper, and runStartedServices counts each intent it
 * runs in servicesRun.
 */
package com.welsanex.mobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.welsanex.crawly.CrawlyServer;
import com.welsanex.mobile.conf.SystemConstants;
import com.welsanex.mobile.services.CrawlerService;
import com.welsanex.mobile.utils.BusUtils;
import com.welsanex.mobile.utils.DBUtils;
import com.welsanex.mobile.utils.StorageUtil;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part for the tests and the launcher: the Crawly server's replacement on a loopback
 * port (once per JVM, with a copy of the sample data), the started CrawlerService intents, the main
 * looper, and the process-wide state that a new app process would start without.
 */
public class AppHost {

    /** Starts the server once and points the app at it; call before the app's classes are used. */
    public static File startServer() throws Exception {
        // The crawly.host property marks that the server already runs in this JVM, so later calls
        // skip startup and reuse the same data copy. If crawly.host is set some other way,
        // crawly.data.copy must be set too, since the return below reads it.
        if (System.getProperty("crawly.host") == null) {
            File data = new File(System.getProperty("crawly.data", "stubs/server/data"));
            // The server is handed this fresh copy, so the folder named by crawly.data is never
            // given to it.
            File copy = Files.createTempDirectory("crawly").toFile();
            FileUtils.copyDirectory(data, copy);
            System.setProperty("crawly.data.copy", copy.getAbsolutePath());
            System.setProperty("crawly.host", CrawlyServer.start(0, copy).getHost());
        }
        return new File(System.getProperty("crawly.data.copy"));
    }

    /**
     * Number of CrawlerService intents run by runStartedServices since the last newProcess; tests
     * assert on this number.
     */
    public static int servicesRun;

    /** Forgets what an earlier test's app process left in static fields. */
    public static void newProcess() throws Exception {
        // Nulling these statics makes the app's code build them again, as it would in a new
        // process. The fields are found by name through reflection, so renaming one fails here at
        // run time with NoSuchFieldException.
        clear(DBUtils.class, "daoSession");
        clear(BusUtils.class, "mainThreadBus");
        clear(MoreAppsActivity.class, "applications");
        StorageUtil.restartExecutor();
        SystemConstants.setCurrentCategory(null);
        // Keeps only the first category and drops any that a test added. The list must hold at
        // least one entry, or subList throws.
        SystemConstants.categories.subList(1, SystemConstants.categories.size()).clear();
        servicesRun = 0;
    }

    /** Opens the database as the app does and waits for it. */
    public static void openDatabase() throws Exception {
        DBUtils.initializeDatabase(RuntimeEnvironment.getApplication());
        // Polling through runUntil runs the main looper and any started services between checks,
        // for up to 10 s, until a session is exposed.
        runUntil(() -> DBUtils.getSession() != null);
    }

    private static void clear(Class<?> type, String fieldName) throws Exception {
        Field field = type.getDeclaredField(fieldName);
        field.setAccessible(true);
        // Passing null as the receiver sets the static field.
        field.set(null, null);
    }

    /** Runs each CrawlerService intent that the app started. */
    public static void runStartedServices() {
        Intent intent;
        // Reading until the queue returns null also picks up intents that were queued while an
        // earlier one ran.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Each intent gets a fresh service instance built by Robolectric.
            Robolectric.buildIntentService(CrawlerService.class, intent).create().startCommand(0, 1);
            servicesRun++;
        }
    }

    /** Runs started services and the main looper until the condition holds, for at most 10 s. */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked only after services and the looper have run, so a condition
        // that is already true still costs one round. The 20 ms sleep between rounds leaves time
        // for work on other threads.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        // fail throws AssertionError, which ends the calling test.
        fail("timed out");
    }
}
