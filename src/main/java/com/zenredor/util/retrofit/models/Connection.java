package com.zenredor.util.retrofit.models;

import java.io.Serializable;

/** My connection with another user; the platform sends its status as a word. */
public class Connection implements Serializable {

    public enum STATUS {NONE, INTERESTED, SKIPPED, CONNECTED}

    private STATUS status = STATUS.NONE;

    public Connection(STATUS status) {
        this.status = status;
    }

    public STATUS getStatus() {
        return status;
    }
}
