/*
 * Each public BluetoothKit call is run against a freshly installed VehicleStandIn, and the
 * listener calls it records are compared. A single dynamic proxy serves as every listener: it logs
 * method names into calls and keeps the first argument in lastArgument for the information beans.
 * Time passes only through pass(), two seconds of main-looper time per step. connect() strips the
 * successful connection report so that assertions list only the command callbacks. Vehicle fields
 * are changed before connecting to steer its replies.
 */
package com.sd.blecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.exception.BleInitException;
import app.log.BleLogger;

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

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.VehicleStandIn;

/** Each public job of BluetoothKit, against the vehicle stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothKitTest {
    /** Listener calls as "method" or "method:intArgument". */
    private final List<String> calls = new ArrayList<>();
    private Object lastArgument;
    private final Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {OnDeviceFindListener.class, OnConnectionStateChangeListener.class, OnLockListener.class,
                OnUnlockListener.class, OnQueryIoTInfoListener.class, OnQueryVehicleInfoListener.class,
                OnOpenBatteryCoverListener.class, OnOpenSaddleListener.class, OnOpenTailBoxListener.class},
            (proxy, method, args) -> {
                lastArgument = args == null ? null : args[0];
                // The suffix is added only for a lone Integer argument. onConnectionStateChange(1)
                // is recorded as onConnectionStateChange:1, while onLockFail(1003, text) has two
                // arguments and stays onLockFail.
                calls.add(method.getName() + (lastArgument instanceof Integer && args.length == 1 ? ":" + lastArgument : ""));
                return null;
            });

    private VehicleStandIn vehicle;
    private BluetoothKit kit;

    @Before
    public void setUp() {
        // Logging is off from the start, which the first empty check in
        // debugEnabledTurnsTheLogOnAndOff needs.
        BleLogger.logEnabled = false;
        vehicle = new VehicleStandIn();
        vehicle.install(RuntimeEnvironment.getApplication());
        kit = new BluetoothKit();
        kit.init(RuntimeEnvironment.getApplication());
    }

    private void connect(String verificationCode) {
        kit.connect(vehicle.mac, "01" + verificationCode, (OnConnectionStateChangeListener) listener);
        pass();
        // Only the first matching entry is removed. With a wrong code no such entry is recorded,
        // so nothing is removed.
        calls.remove("onConnectionStateChange:1");
    }

    private static void pass() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void scanReportsAnAdvertisedDeviceOnce() {
        kit.scanDevice((OnDeviceFindListener) listener);
        vehicle.advertise();
        // Two advertisements from the same device are expected to give a single onFindDevice.
        vehicle.advertise();
        pass();
        assertEquals(List.of("onFindDevice"), calls);
    }

    @Test
    public void connectWithTheVerificationCodeReachesStateOne() {
        kit.connect(vehicle.mac, "01" + vehicle.verificationCode, (OnConnectionStateChangeListener) listener);
        pass();
        assertEquals(List.of("onConnectionStateChange:1"), calls);
    }

    @Test
    public void connectEnablesNotificationsWhenTheNotifyCharacteristicHasSeveralDescriptors() {
        // A 0x2901 descriptor is placed ahead of the client configuration descriptor. The vehicle
        // notifies replies only once that configuration is written, so connecting must find it
        // among several descriptors.
        vehicle.describesNotify = true;
        kit.connect(vehicle.mac, "01" + vehicle.verificationCode, (OnConnectionStateChangeListener) listener);
        pass();
        assertEquals(List.of("onConnectionStateChange:1"), calls);
    }

    @Test
    public void aWrongVerificationCodeNeverConnectsAndCommandsFail() {
        // 0100000000 is a key request with code 00000000, which the vehicle answers with status 0
        // and no key. No connection state is reported, and lock ends in onLockFail.
        kit.connect(vehicle.mac, "0100000000", (OnConnectionStateChangeListener) listener);
        pass();
        kit.lock((OnLockListener) listener);
        pass();
        assertEquals(List.of("onLockFail"), calls);
    }

    @Test
    public void lock() {
        connect(vehicle.verificationCode);
        kit.lock((OnLockListener) listener);
        pass();
        assertEquals(List.of("onLockSuccess"), calls);
    }

    @Test
    public void unLock() {
        connect(vehicle.verificationCode);
        kit.unLock((OnUnlockListener) listener);
        pass();
        assertEquals(List.of("onUnlockSuccess"), calls);
    }

    @Test
    public void queryIoTInformationReadsBytesAbove127Unsigned() {
        // 200 is above 127, so reading its byte as signed would give -56. The reserve value is not
        // checked.
        vehicle.highBatteryVoltage = 200;
        connect(vehicle.verificationCode);
        kit.queryIoTInformation((OnQueryIoTInfoListener) listener);
        pass();
        QueryIoTInfomation info = (QueryIoTInfomation) lastArgument;
        assertEquals(List.of(200, 12, 1, 2, 4, 9), List.of(info.getHighBatteryVoltage(), info.getLowBatteryVoltage(),
                info.getPowerStatus(), info.getMajorVersionNumber(), info.getMinorVersionNumber(),
                info.getVersionRevisions()));
    }

    @Test
    public void queryVehicleInformationScalesSpeedMileageAndRange() {
        // Each value is sent as two bytes, high byte first. Speed 125 tenths reads back as 12,
        // mileage 300 as 3000 and range 45 as 450.
        vehicle.speedTenths = 125;
        vehicle.mileageTens = 300;
        vehicle.rangeTens = 45;
        connect(vehicle.verificationCode);
        kit.queryVehicleInformation((OnQueryVehicleInfoListener) listener);
        pass();
        QueryVehicleInformation info = (QueryVehicleInformation) lastArgument;
        assertEquals(List.of(80, 1, 12, 3000, 450), List.of(info.getCurrentBatteryLevel(), info.getCurrentMode(),
                info.getCurrentSpeed(), info.getSingleMileage(), info.getRange()));
    }

    @Test
    public void openBatteryCover() {
        connect(vehicle.verificationCode);
        kit.openBatteryCover((OnOpenBatteryCoverListener) listener);
        pass();
        assertEquals(List.of("OnOpenBatteryCoverSuccess"), calls);
    }

    @Test
    public void openSaddleAndTailBoxReachTheirOwnListener() {
        connect(vehicle.verificationCode);
        // Both jobs use code 0xC3, and the vehicle echoes the target byte, 2 or 3, so each reply
        // must reach its own listener. The pass between them keeps the second write from being
        // dropped while the first is unanswered.
        kit.openSaddle((OnOpenSaddleListener) listener);
        pass();
        kit.openTailBox((OnOpenTailBoxListener) listener);
        pass();
        assertEquals(List.of("onOpenSaddleSuccess", "onOpenTailBoxSuccess"), calls);
    }

    @Test
    public void openSaddleAndTailBoxFailStatusReachesTheFailCallback() {
        // Without a matching key the vehicle answers 0xC3 with status 1, which both open jobs
        // should report as a failure.
        connect("00000000");
        kit.openSaddle((OnOpenSaddleListener) listener);
        pass();
        kit.openTailBox((OnOpenTailBoxListener) listener);
        pass();
        assertEquals(List.of("onOpenSaddleFail", "onOpenTailBoxFail"), calls);
    }

    @Test
    public void aCommandToAPoweredOffVehicleGetsNoSuccess() {
        // A powered-off vehicle still grants a key but answers every other command with a 0x10
        // frame carrying 0x04, and no listener call is expected.
        vehicle.poweredOn = false;
        connect(vehicle.verificationCode);
        kit.unLock((OnUnlockListener) listener);
        pass();
        assertEquals(List.of(), calls);
    }

    @Test
    public void disConnectReportsStateZero() {
        connect(vehicle.verificationCode);
        kit.disConnect();
        pass();
        assertEquals(List.of("onConnectionStateChange:0"), calls);
    }

    @Test
    public void aCallBeforeInitThrows() {
        // The exception is thrown by the call itself, with no looper time passed.
        assertThrows(BleInitException.class, () -> new BluetoothKit().lock((OnLockListener) listener));
    }

    @Test
    public void debugEnabledTurnsTheLogOnAndOff() {
        // There is no pass() between calls, so only what lock logs synchronously under BleSDK:: is
        // counted. The count must stop growing once logging is turned off.
        kit.lock((OnLockListener) listener);
        assertTrue(ShadowLog.getLogsForTag("BleSDK::").isEmpty());
        kit.debugEnabled(true);
        kit.lock((OnLockListener) listener);
        int logged = ShadowLog.getLogsForTag("BleSDK::").size();
        assertTrue(logged > 0);
        kit.debugEnabled(false);
        kit.lock((OnLockListener) listener);
        assertEquals(logged, ShadowLog.getLogsForTag("BleSDK::").size());
    }
}
