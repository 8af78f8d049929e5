package com.zenredor.eventbus;

/** The network went away or came back, or a call failed for want of it. */
public class ConnectivityEvent {

    public enum ConnectivityEventType {CONNECTION_LOST, CONNECTION_RESTORED, API_CALL_FAILED}

    public final ConnectivityEventType type;
    public final String message;

    public ConnectivityEvent(ConnectivityEventType type, String message) {
        this.type = type;
        this.message = message;
    }
}
