package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** My connection with another user; the platform sends its status as a word. */
public class Connection implements Serializable {

    // the words also name the constants where a connection is read without the deserializer (in {"data": ...})
    public enum STATUS {@SerializedName("none") NONE, @SerializedName("interested") INTERESTED,
        @SerializedName("skipped") SKIPPED, @SerializedName("connected") CONNECTED}

    private STATUS status = STATUS.NONE;

    public Connection(STATUS status) {
        this.status = status;
    }

    public STATUS getStatus() {
        return status;
    }
}
