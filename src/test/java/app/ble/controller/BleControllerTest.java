/*
 * The controller's reply handling is tested on its own. A BleController is built with no
 * connection, and listeners that record into calls are set straight on its fields. Hand-built
 * frames are then pushed into its GATT callback as changes of the notify characteristic. The tests
 * check that frames with a bad checksum or header reach no listener, and that short information
 * replies go to the fail callbacks with code 1003.
 */
package app.ble.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;

import app.ble.BleUuids;

import com.sd.blecontrol.bean.QueryIoTInfomation;
import com.sd.blecontrol.bean.QueryVehicleInformation;
import com.sd.blecontrol.interfaces.OnLockListener;
import com.sd.blecontrol.interfaces.OnQueryIoTInfoListener;
import com.sd.blecontrol.interfaces.OnQueryVehicleInfoListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The frame rules behind every job, through the handler as GattCallback feeds it. */
@RunWith(RobolectricTestRunner.class)
public class BleControllerTest {
    private final List<String> calls = new ArrayList<>();
    private BleController controller;

    @Before
    public void setUp() {
        controller = new BleController(RuntimeEnvironment.getApplication());
        controller.lockListener = new OnLockListener() {
            public void onLockSuccess() {
                calls.add("lock success");
            }

            public void onLockFail(int errorCode, String errorMessage) {
                calls.add("lock fail");
            }
        };
        controller.iotInfoListener = new OnQueryIoTInfoListener() {
            public void onQueryIoTInfoSuccess(QueryIoTInfomation info) {
                calls.add("iot success");
            }

            public void onQueryIoTInfoFail(int errorCode, String errorMessage) {
                calls.add("iot fail " + errorCode);
            }
        };
        controller.vehicleInfoListener = new OnQueryVehicleInfoListener() {
            public void onOnQueryVehicleInfoSuccess(QueryVehicleInformation info) {
                calls.add("vehicle success");
            }

            public void onOnQueryVehicleInfoFail(int errorCode, String errorMessage) {
                calls.add("vehicle fail " + errorCode);
            }
        };
    }

    @Test
    public void framesWithWrongChecksumOrHeaderReachNoListener() {
        byte[] badChecksum = frame(0x15, 1);
        // Raising the last byte by one makes the checksum disagree with the rest of the frame.
        badChecksum[badChecksum.length - 1]++;
        byte[] badHeader = frame(0x15, 1);
        // Raising the header to 0xAB also raises the sum by one, so the checksum is raised with it
        // and only the header is wrong.
        badHeader[0]++;
        badHeader[badHeader.length - 1]++;
        feed(badChecksum);
        feed(badHeader);
        assertEquals(List.of(), calls);

        // The same frame left intact reaches onLockSuccess, which shows that the earlier silence
        // came from rejecting the frames and not from the wiring.
        feed(frame(0x15, 1));
        assertEquals(List.of("lock success"), calls);
    }

    @Test
    public void shortInformationRepliesReachTheFailCallbacks() {
        // Each frame is one byte short of what VehicleStandIn sends: IoT replies carry the code
        // and seven values, and vehicle replies carry the code and eight bytes.
        feed(frame(0x31, 1, 2, 3, 4, 5, 6));
        feed(frame(0x60, 1, 2, 3, 4, 5, 6, 7));
        assertEquals(List.of("iot fail 1003", "vehicle fail 1003"), calls);
    }

    private void feed(byte[] frame) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(BleUuids.notifyUuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(frame);
        // The gatt argument is null, and the callback is fed directly. The main looper is then
        // idled so that any work it posted runs before the assertions.
        controller.gattCallback.onCharacteristicChanged(null, characteristic);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] frame(int... payload) {
        byte[] frame = new byte[payload.length + 3];
        // The layout matches the frames VehicleStandIn builds. For example, frame(0x15, 1) gives
        // AA 01 15 01 C1, since 0xAA + 1 + 0x15 + 1 = 193.
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            frame[i + 2] = (byte) payload[i];
        }
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            sum += frame[i] & 0xFF;
        }
        frame[frame.length - 1] = (byte) sum;
        return frame;
    }
}
