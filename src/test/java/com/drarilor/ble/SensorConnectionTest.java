/*
 * Robolectric tests that drive the scan, connect and live-data path against a CodMbSensor
 * simulated device. They check results through the broadcasts sent and the values saved in
 * MyApplication.SP. The cases cover the full handshake with live updates, the bound-scan filter, a
 * new scan per service, the switch to classic discovery for unnamed devices, and a short live
 * frame.
 */
package com.drarilor.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evvatec.codoon.Wait;
import com.evvatec.codoon.activity.SlidingActivity;
import com.evvatec.codoon.app.MyApplication;
import com.evvatec.codoon.service.BlueConectService;
import com.evvatec.codoon.service.BlueRealTimeService;
import com.evvatec.codoon.utils.BlueToothUtils;
import com.evvatec.codoon.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.List;

import sensor.CodMbSensor;

@RunWith(RobolectricTestRunner.class)
public class SensorConnectionTest {

    private Application app;
    private SharedPreferences sp;

    @Before
    public void setUp() {
        // Both are static and outlive one test.
        MyApplication.mSyncDeviceDataManager = null;
        BlueToothUtils.mDisconveryManager = null;
        app = RuntimeEnvironment.getApplication();
        // Mode 0 is MODE_PRIVATE, the same file that Utils writes to.
        sp = app.getSharedPreferences(MyApplication.SP, 0);
    }

    /**
     * Collects the device from every ACTION_BLURTHOOTDEVICE broadcast, in the order they were
     * sent.
     */
    private List<BluetoothDevice> reported() {
        List<BluetoothDevice> devices = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (MyApplication.ACTION_BLURTHOOTDEVICE.equals(i.getAction())) {
                devices.add(i.getParcelableExtra("device"));
            }
        }
        return devices;
    }

    @Test
    public void findsConnectsAndReadsLiveData() throws Exception {
        CodMbSensor sensor = new CodMbSensor("00:11:22:33:44:55");
        // The values later appear as speed, carden and circle: 25, 80 and 12 here.
        sensor.set(25, 80, 12);
        // Setting up the activity registers its device receiver and starts its services.
        Robolectric.setupActivity(SlidingActivity.class);
        ServiceController<BlueRealTimeService> realTime =
                Robolectric.buildService(BlueRealTimeService.class).create().startCommand(0, 1);
        Robolectric.buildService(BlueConectService.class).create().startCommand(0, 1);
        try {
            sensor.advertise();
            // "bind" equal to "1" marks the end of the handshake, and the assertions below rely on
            // it.
            Wait.until(() -> "1".equals(sp.getString("bind", "")));
            assertEquals("00:11:22:33:44:55", sp.getString(MyApplication.D_MAC, ""));
            assertEquals("0c0d004b", sp.getString(MyApplication.DEV_ID, ""));
            // A version payload of 1, 2 is shown as "1.2".
            assertEquals("1.2", sp.getString(MyApplication.VERSION, ""));
            assertEquals(25, sp.getInt("speed", -1));
            assertEquals(80, sp.getInt("carden", -1));
            assertEquals(12, sp.getInt("circle", -1));

            // A second live update must replace all three stored values.
            sensor.set(31, 90, 300);
            Wait.until(() -> sp.getInt("speed", -1) == 31);
            assertEquals(90, sp.getInt("carden", -1));
            assertEquals(300, sp.getInt("circle", -1));
        } finally {
            realTime.destroy();
        }
    }

    @Test
    public void boundScanReportsOnlyTheSavedSensor() throws Exception {
        // Pre-saving the bound state and address makes the scan filter by MAC.
        Utils.savePreference(app, "bind", "1");
        Utils.savePreference(app, MyApplication.D_MAC, "00:11:22:33:44:55");
        CodMbSensor other = new CodMbSensor("66:77:88:99:AA:BB");
        CodMbSensor saved = new CodMbSensor("00:11:22:33:44:55");
        Robolectric.buildService(BlueConectService.class).create().startCommand(0, 1);

        other.advertise();
        // Gives the other device's advertisement time to be handled before the test checks that
        // nothing was reported.
        Wait.idle(50);
        assertTrue(reported().isEmpty());
        saved.advertise();
        Wait.until(() -> !reported().isEmpty());
        // The same device object must be passed on, not a copy with the same address.
        assertSame(saved.device, reported().get(0));
    }

    @Test
    public void eachNewScanReportsToItsOwnService() throws Exception {
        CodMbSensor sensor = new CodMbSensor("00:11:22:33:44:55");
        for (int scan = 1; scan <= 2; scan++) {
            // The service that reported the sensor has stopped; a new one scans again.
            Robolectric.buildService(BlueConectService.class).create().startCommand(0, 1);
            sensor.advertise();
            // The lambda needs an effectively final copy, because scan changes.
            int expected = scan;
            Wait.until(() -> reported().size() == expected);
        }
    }

    @Test
    public void unnamedDeviceTurnsTheScanToClassicDiscovery() throws Exception {
        Robolectric.buildService(BlueConectService.class).create().startCommand(0, 1);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice unnamed = ShadowBluetoothDevice.newInstance("12:34:56:78:9A:BC");
        // An advertisement without a name must stop the LE scan and start classic discovery.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(unnamed, -70, new byte[0]);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertTrue(adapter.isDiscovering());

        CodMbSensor sensor = new CodMbSensor("00:11:22:33:44:55");
        // A device found by classic discovery must be reported like one found by the LE scan.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, sensor.device));
        Wait.until(() -> !reported().isEmpty());
        assertSame(sensor.device, reported().get(0));
    }

    @Test
    public void shortLiveFrameStoresZeros() throws Exception {
        CodMbSensor sensor = new CodMbSensor("00:11:22:33:44:55");
        // A non-zero starting value shows that the short frame really writes 0.
        Utils.saveIntPreference(app, "speed", 5);
        Robolectric.setupActivity(SlidingActivity.class);
        // Broadcasting directly skips scanning and goes straight to connect.
        app.sendBroadcast(new Intent(MyApplication.ACTION_BLURTHOOTDEVICE).putExtra("device", sensor.device));
        // The stored version shows the handshake is far enough along to accept live frames.
        Wait.until(() -> !sp.getString(MyApplication.VERSION, "").isEmpty());

        // Header 0xaa, command 0x1a, length 2, payload 0x01 0x2c, checksum 0xf3. The checksum is
        // the low byte of 0xaa+0x1a+0x02+0x01+0x2c = 243, and the frame is whole at 4+2 = 6 bytes.
        // The test expects all three values stored as 0.
        sensor.send(0xaa, 0x1a, 0x02, 0x01, 0x2c, 0xf3);
        Wait.until(() -> "1".equals(sp.getString("bind", "")));
        assertEquals(0, sp.getInt("speed", -1));
        assertEquals(0, sp.getInt("carden", -1));
        assertEquals(0, sp.getInt("circle", -1));
    }
}
