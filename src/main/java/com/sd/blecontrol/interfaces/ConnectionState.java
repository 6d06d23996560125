/*
 * Two int connection states: 0 for disconnected, 1 for connected.
 */
package com.sd.blecontrol.interfaces;

public interface ConnectionState {
    int STATE_DISCONNECTED = 0;
    int STATE_CONNECTED = 1;
}
