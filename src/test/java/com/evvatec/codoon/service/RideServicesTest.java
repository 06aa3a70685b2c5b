/*
 * Runs each ride service under Robolectric and watches its broadcasts through the application
 * shadow. ride writes the sensor values into the preferences the services read. setCount moves a
 * service's tick counter by reflection, so minutes of waiting take seconds, and loops finds the
 * threads running a service's inner classes so they can be counted and watched until they end. The
 * upload test runs against the local API server.
 */
package com.evvatec.codoon.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evvatec.codoon.Wait;
import com.evvatec.codoon.app.MyApplication;
import com.evvatec.codoon.entity.UserToken;
import com.evvatec.codoon.utils.JsonUtils;
import com.evvatec.codoon.utils.SyncHttp;
import com.evvatec.codoon.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import webapi.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RideServicesTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The keys are written as the services read them, including "carden" for the cadence.
     */
    private void ride(int speed, int cadence, int circles) {
        Utils.saveIntPreference(app, "speed", speed);
        Utils.saveIntPreference(app, "carden", cadence);
        Utils.saveIntPreference(app, "circle", circles);
    }

    /**
     * The shadow keeps every broadcast sent since the test began, so the list grows between calls.
     */
    private List<Intent> sent(String action) {
        List<Intent> intents = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                intents.add(i);
            }
        }
        return intents;
    }

    /** Moves the service's tick counter on, in place of the seconds it would otherwise wait. */
    private static void setCount(Service service, int count) throws Exception {
        // getDeclaredField looks only at the runtime class itself. A count field declared in a
        // superclass would throw NoSuchFieldException.
        Field field = service.getClass().getDeclaredField("count");
        field.setAccessible(true);
        field.setInt(service, count);
    }

    @Test
    public void speedServiceCopiesTheValuesAndBroadcasts() throws Exception {
        ride(12, 80, 3);
        // circleNum is static and outlives a test, so it is reset before the service adds to it.
        MyApplication.circleNum = 0;
        ServiceController<SpeedService> speed = Robolectric.buildService(SpeedService.class).create().startCommand(0, 1);
        // Waiting for at least three broadcasts means the same total was read several times before
        // the count is checked.
        Wait.until(() -> sent(MyApplication.ACTION_SPEED).size() >= 3);
        speed.destroy();
        assertEquals(12, MyApplication.speed);
        assertEquals(80, MyApplication.tp);
        // The stored count is the sensor's running total: while it stays, it is counted once.
        assertEquals(3, MyApplication.circleNum);
    }

    @Test
    public void blueServiceBroadcastsTheCircleChangeOnlyWhileMoving() throws Exception {
        ride(10, 70, 5);
        Robolectric.buildService(BlueService.class).create().startCommand(0, 1);
        Wait.until(() -> !sent(MyApplication.ACTION_BLURTHOOT).isEmpty());
        // The data array holds speed, cadence and circles, so the first broadcast carries the
        // stored 5.
        assertArrayEquals(new int[]{10, 70, 5}, sent(MyApplication.ACTION_BLURTHOOT).get(0).getIntArrayExtra("data"));

        ride(10, 70, 9);
        Wait.until(() -> {
            List<Intent> all = sent(MyApplication.ACTION_BLURTHOOT);
            // Raising the total from 5 to 9 should broadcast the change, 9 − 5 = 4, as the third
            // value.
            return all.get(all.size() - 1).getIntArrayExtra("data")[2] == 4;
        });

        ride(0, 70, 9);
        // With speed 0, the first 1200 ms lets broadcasts already under way arrive before
        // counting. No new broadcast may follow in the next 2100 ms.
        Wait.idle(1200);
        int count = sent(MyApplication.ACTION_BLURTHOOT).size();
        Wait.idle(2100);
        assertEquals(count, sent(MyApplication.ACTION_BLURTHOOT).size());
    }

    /** Threads that run the given service's own code, such as its loop. */
    private static Set<Thread> loops(Class<?> service) {
        Set<Thread> threads = new HashSet<>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                // Matches frames of the service's nested and anonymous classes, whose names start
                // with the service's name and "$". Frames of the service class itself do not
                // match.
                if (frame.getClassName().startsWith(service.getName() + "$")) {
                    threads.add(thread.getKey());
                }
            }
        }
        return threads;
    }

    @Test
    public void eachServiceRunsOneLoopThatEndsWithIt() throws Exception {
        for (Class<? extends Service> type : Arrays.asList(BlueService.class, CountService.class,
                SpeedService.class, TimerUploadService.class, BlueRealTimeService.class)) {
            // Threads already running before this service starts are subtracted, so loops left
            // from earlier services or tests are not counted.
            Set<Thread> before = loops(type);
            ServiceController<? extends Service> service =
                    Robolectric.buildService(type).create().startCommand(0, 1).startCommand(0, 2);
            Wait.idle(200);
            Set<Thread> running = loops(type);
            running.removeAll(before);
            assertEquals(type.getSimpleName(), 1, running.size());
            service.destroy();
            // Destroying the service must end every loop thread that was found. Otherwise Wait
            // times out after ten seconds.
            Wait.until(() -> running.stream().noneMatch(Thread::isAlive));
        }
    }

    @Test
    public void countServiceBroadcastsAfterThreeIdleMinutes() throws Exception {
        ServiceController<CountService> counter = Robolectric.buildService(CountService.class).create().startCommand(0, 1);
        // At 177 the counter is only a few ticks short of broadcasting, so the broadcast comes
        // within the wait.
        setCount(counter.get(), 177);
        Wait.until(() -> !sent(MyApplication.ACTION_COUNT).isEmpty());
        counter.destroy();
    }

    @Test
    public void countServiceStaysQuietWhileDataComes() throws Exception {
        // A cadence of 60 counts as incoming data, even with speed and circles at 0.
        ride(0, 60, 0);
        ServiceController<CountService> counter = Robolectric.buildService(CountService.class).create().startCommand(0, 1);
        setCount(counter.get(), 177);
        // Waits well past the few ticks that were enough in the previous test, so silence here is
        // not just a short wait.
        Wait.idle(3500);
        counter.destroy();
        assertTrue(sent(MyApplication.ACTION_COUNT).isEmpty());
    }

    @Test
    public void timerUploadSendsEachStoredItemThenClearsThem() throws Exception {
        ApiServer api = ApiServer.start();
        try {
            // Registers an account and logs in for a real token. The expired token set first makes
            // the server refuse the uploads.
            new SyncHttp().httpPost(MyApplication.REGISTER, "nick=rider&email=rider@example.com&password=p", "");
            UserToken token = JsonUtils.parseLogin("rider@example.com", "p");
            app.getSharedPreferences(MyApplication.SP2, 0).edit().putInt("data", 1).commit();
            SharedPreferences data = app.getSharedPreferences(MyApplication.SP1, 0);
            // Two stored items, data0 and data1, with datacount giving how many.
            data.edit().putInt("datacount", 2).putString("data0", "{\"speed\":12}")
                    .putString("data1", "{\"speed\":15}").commit();

            ServiceController<TimerUploadService> timer =
                    Robolectric.buildService(TimerUploadService.class).create().startCommand(0, 1);

            // Refused uploads leave the items stored for the next round.
            Utils.savePreference(app, MyApplication.Token, "expired");
            String submit = URI.create(MyApplication.HTTP_SUBMIT_DATA).getPath();
            // Moving the counter to 57 starts an upload round without waiting the full interval.
            setCount(timer.get(), 57);
            // One submit request per item, two in all, both refused.
            Wait.until(() -> new ArrayList<>(api.requests).stream().filter(u -> u.getPath().equals(submit)).count() == 2);
            Wait.idle(300);
            assertEquals(2, data.getInt("datacount", 0));

            Utils.savePreference(app, MyApplication.Token, token.getAccess_token());
            // The counter is set again for a second round, this time with the valid token.
            setCount(timer.get(), 57);
            List<String> uploads = api.accounts.get("rider@example.com").uploads;
            // Both uploads must reach the account and SP1 must end fully empty, datacount
            // included.
            Wait.until(() -> uploads.size() == 2 && data.getAll().isEmpty());
            // Compared as sets, since the items may arrive in either order.
            assertEquals(new HashSet<>(Arrays.asList("{\"speed\":12}", "{\"speed\":15}")), new HashSet<>(uploads));
        } finally {
            api.stop();
        }
    }
}
