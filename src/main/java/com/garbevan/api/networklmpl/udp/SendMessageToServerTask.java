package com.garbevan.api.networklmpl.udp;

/**
 * Sends one text message to the server through the controller's UDP connection, which is looked up
 * when the task runs.
 */
final class SendMessageToServerTask implements Runnable {
    final UDPController outer;
    private final String text;

    SendMessageToServerTask(UDPController controller, String text) {
        this.outer = controller;
        this.text = text;
    }

    @Override
    public final void run() {
        this.outer.mUDPConnection.sendMessageToServer(this.text);
    }
}
