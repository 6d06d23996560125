package app.ble.controller;

/**
 * Requester of the BLE session key (BleController.keyRequester).
 */
public interface KeyRequestListener {
}
