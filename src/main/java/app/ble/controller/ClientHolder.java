package app.ble.controller;

/**
 * Key requester that holds the client whose session key the handshake stores.
 */
public class ClientHolder implements KeyRequestListener {
    /**
     * Final, so the holder keeps the client given at construction.
     */
    public final BleClient client;

    public ClientHolder(BleClient client) {
        this.client = client;
    }
}
