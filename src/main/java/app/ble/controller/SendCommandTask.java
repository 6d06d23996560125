package app.ble.controller;

/**
 * Encodes and sends the controller's currentCommand when run.
 */
public class SendCommandTask implements Runnable {
    public final BleController controller;
    public SendCommandTask(BleController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.sendCommand(controller.commandEncoder.encode(controller.currentCommand));
    }

}
