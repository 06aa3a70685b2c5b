package sensor;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Stand-in for the "COD_MB" speed/cadence sensor, a BLE device, under Robolectric's Bluetooth
 * shadows. It offers one service with a writable and a notifying characteristic and answers the
 * id (0x04), version (0x02) and live-data (0x1a) commands with frames as data/CODMBCommandData
 * builds them, each sent as two notifications on the main looper.
 */
public class CodMbSensor implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {

    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile int speed, cadence, circles;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    public CodMbSensor(String address) {
        device = ShadowBluetoothDevice.newInstance(address);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName("COD_MB");
        shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadow.setGattConnectionInterceptor(this);
    }

    /** Sets the ride values the next live frame reports: km/h, turns a minute, wheel circles. */
    public void set(int speed, int cadence, int circles) {
        this.speed = speed;
        this.cadence = cadence;
        this.circles = circles;
    }

    /** Reports this sensor to each LE scan that is running. */
    public void advertise() {
        ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(adapter.getLeScanCallbacks())) {
            // Reports a fixed signal strength of -60 and an empty scan record. A real advertising
            // BLE device gives an RSSI that varies with distance and its advertised bytes.
            callback.onLeScan(device, -60, new byte[0]);
        }
    }

    @Override
    public void onNewGattConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        final ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        app = shadow.getGattCallback();
        // Sits between the app and the shadow, so that what the app writes reaches the sensor.
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                answer(c.getValue());
            }
        });
        main.post(() -> shadow.notifyConnection(device.getAddress()));
    }

    private void answer(byte[] command) {
        switch (command[1]) {
            case 0x04:
                send(frame(0x04, 0x0c, 0x0d, 0x00, 0x4b));
                break;
            case 0x02:
                send(frame(0x02, 1, 2));
                break;
            case 0x1a:
                int s = speed * 10, c = cadence * 10, n = circles;
                send(frame(0x1a, s >> 8, s & 0xff, c >> 8, c & 0xff, n >> 8, n & 0xff));
                break;
        }
    }

    private static int[] frame(int command, int... payload) {
        int[] frame = new int[payload.length + 4];
        frame[0] = 0xaa;
        frame[1] = command;
        frame[2] = payload.length;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        for (int i = 0; i < frame.length - 1; i++) {
            frame[frame.length - 1] += frame[i];
        }
        frame[frame.length - 1] &= 0xff;
        return frame;
    }

    /** Sends a frame to the app, split over two notifications. */
    public void send(int... frame) {
        int half = frame.length / 2;
        notifyBytes(frame, 0, half);
        notifyBytes(frame, half, frame.length);
    }

    private void notifyBytes(int[] frame, int from, int to) {
        final byte[] bytes = new byte[to - from];
        for (int i = from; i < to; i++) {
            bytes[i - from] = (byte) frame[i];
        }
        main.post(() -> {
            notify.setValue(bytes);
            app.onCharacteristicChanged(gatt, notify, bytes);
        });
    }
}
