/*
 * Each SDK call is followed by pass(), because the SDK and VehicleStandIn post their work to
 * Robolectric's paused main looper, and nothing arrives until that looper is idled. One Printer
 * serves as every listener. The order matters: the scan runs before advertise, connect comes
 * before the commands, and commands go one at a time. The run ends with NBIotBle.init against
 * ScopeServerStandIn, and the refusal is read back from the SDK log and from hasPermission.
 */
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import app.exception.BleInitException;
import app.http.ScopeQueryTask;

import com.sd.blecontrol.BluetoothKit;
import com.sd.blecontrol.NBIotBle;
import com.sd.blecontrol.bean.QueryIoTInfomation;
import com.sd.blecontrol.bean.QueryVehicleInformation;
import com.sd.blecontrol.interfaces.OnConnectionStateChangeListener;
import com.sd.blecontrol.interfaces.OnDeviceFindListener;
import com.sd.blecontrol.interfaces.OnLockListener;
import com.sd.blecontrol.interfaces.OnOpenBatteryCoverListener;
import com.sd.blecontrol.interfaces.OnOpenSaddleListener;
import com.sd.blecontrol.interfaces.OnOpenTailBoxListener;
import com.sd.blecontrol.interfaces.OnQueryIoTInfoListener;
import com.sd.blecontrol.interfaces.OnQueryVehicleInfoListener;
import com.sd.blecontrol.interfaces.OnUnlockListener;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.ScopeServerStandIn;
import standin.VehicleStandIn;

/**
 * What an app does with the SDK, against the vehicle and scope server stand-ins, printing what
 * each listener gets. Run: mvn -q -B test -Dtest=BleExample
 */
@RunWith(RobolectricTestRunner.class)
public class BleExample {

    @Test
    public void run() throws Exception {
        VehicleStandIn vehicle = new VehicleStandIn();
        // Install comes first because it turns the shadow adapter on and registers the MAC whose
        // GATT connections the vehicle intercepts.
        vehicle.install(RuntimeEnvironment.getApplication());
        Printer printer = new Printer();

        try {
            // A kit without init throws BleInitException from the call itself, and the exception
            // is caught so the run goes on.
            new BluetoothKit().lock(printer);
        } catch (BleInitException e) {
            System.out.println("before init: " + e.getMessage());
        }

        BluetoothKit kit = new BluetoothKit();
        kit.init(RuntimeEnvironment.getApplication());
        kit.debugEnabled(true);

        // The scan must already be running, since advertise reaches only the scan callbacks
        // registered at that moment.
        kit.scanDevice(printer);
        vehicle.advertise();
        pass(1);

        // The string is the key request payload in hex: code 01 followed by verificationCode,
        // which gives 011A2B3C4D with the defaults. Two seconds let the connection steps and the
        // key reply arrive.
        kit.connect(vehicle.mac, "01" + vehicle.verificationCode, printer);
        pass(2);

        // Each command gets one second, since VehicleStandIn drops a write that arrives before the
        // previous one is answered.
        kit.lock(printer);
        pass(1);
        kit.unLock(printer);
        pass(1);
        kit.queryIoTInformation(printer);
        pass(1);
        kit.queryVehicleInformation(printer);
        pass(1);
        kit.openBatteryCover(printer);
        pass(1);
        kit.openSaddle(printer);
        pass(1);
        kit.openTailBox(printer);
        pass(1);

        kit.disConnect();
        pass(1);

        try (ScopeServerStandIn server = new ScopeServerStandIn()) {
            // The URL is set before init, because init sends the query.
            ScopeQueryTask.url = server.url();
            NBIotBle.getInstance().init("example-secret", "OP-001", true);
            // The server answers on its own thread, so this sleeps in real time, at most 200 times
            // 50 ms, until the first log under tag Ble shows the refusal.
            for (int i = 0; i < 200 && ShadowLog.getLogsForTag("Ble").isEmpty(); i++) {
                Thread.sleep(50);
            }
            System.out.println("scope query sent: " + server.lastQuery);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ble")) {
                // Whitespace and box-drawing characters are collapsed so that a framed log entry
                // prints as one line.
                System.out.println("scope query refused, SDK log: " + item.msg.replaceAll("[\\s╔╚═║]+", " ").trim());
            }
            // 0x15 is the lock command code, and after the 403 no permission is expected.
            System.out.println("hasPermission(0x15): " + NBIotBle.getInstance().hasPermission(0x15));
        }
    }

    /** Lets the given seconds pass on the main looper, where the SDK and the vehicle work. */
    private static void pass(int seconds) {
        // idleFor moves the looper clock forward and runs every task due by then, delayed ones
        // included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static class Printer implements OnDeviceFindListener, OnConnectionStateChangeListener, OnLockListener,
            OnUnlockListener, OnQueryIoTInfoListener, OnQueryVehicleInfoListener, OnOpenBatteryCoverListener,
            OnOpenSaddleListener, OnOpenTailBoxListener {
        public void onFindDevice(BluetoothDevice device) {
            System.out.println("found device: " + device.getName() + " " + device.getAddress());
        }

        public void onConnectionStateChange(int newState) {
            // The state is 1 after a successful connect and 0 after disConnect, as
            // BluetoothKitTest expects.
            System.out.println("connection state: " + newState);
        }

        public void onLockSuccess() {
            System.out.println("lock: success");
        }

        public void onLockFail(int errorCode, String errorMessage) {
            System.out.println("lock: fail " + errorCode + " " + errorMessage);
        }

        public void onUnlockSuccess() {
            System.out.println("unLock: success");
        }

        public void onUnlockFail(int errorCode, String errorMessage) {
            System.out.println("unLock: fail " + errorCode + " " + errorMessage);
        }

        public void onQueryIoTInfoSuccess(QueryIoTInfomation iot) {
            // With the VehicleStandIn defaults the firmware prints as 2.4.9.
            System.out.println("IoT info: high battery voltage " + iot.getHighBatteryVoltage()
                    + ", low battery voltage " + iot.getLowBatteryVoltage() + ", power status " + iot.getPowerStatus()
                    + ", reserve " + iot.getReserve() + ", firmware " + iot.getMajorVersionNumber() + "."
                    + iot.getMinorVersionNumber() + "." + iot.getVersionRevisions());
        }

        public void onQueryIoTInfoFail(int errorCode, String errorMessage) {
            System.out.println("IoT info: fail " + errorCode + " " + errorMessage);
        }

        public void onOnQueryVehicleInfoSuccess(QueryVehicleInformation vehicle) {
            // Speed is given in whole units from the tenths sent, while mileage and range are ten
            // times the values sent: the defaults 253, 42 and 57 print as 25, 420 and 570.
            System.out.println("vehicle info: battery level " + vehicle.getCurrentBatteryLevel() + ", mode "
                    + vehicle.getCurrentMode() + ", speed " + vehicle.getCurrentSpeed() + ", single mileage "
                    + vehicle.getSingleMileage() + ", range " + vehicle.getRange());
        }

        public void onOnQueryVehicleInfoFail(int errorCode, String errorMessage) {
            System.out.println("vehicle info: fail " + errorCode + " " + errorMessage);
        }

        public void OnOpenBatteryCoverSuccess() {
            System.out.println("battery cover: open");
        }

        public void OnOpenBatteryCoverFail(int errorCode, String errorMessage) {
            System.out.println("battery cover: fail " + errorCode + " " + errorMessage);
        }

        public void onOpenSaddleSuccess() {
            System.out.println("saddle: open");
        }

        public void onOpenSaddleFail(int errorCode, String errorMessage) {
            System.out.println("saddle: fail " + errorCode + " " + errorMessage);
        }

        public void onOpenTailBoxSuccess() {
            System.out.println("tail box: open");
        }

        public void onOpenTailBoxFail(int errorCode, String errorMessage) {
            System.out.println("tail box: fail " + errorCode + " " + errorMessage);
        }
    }
}
