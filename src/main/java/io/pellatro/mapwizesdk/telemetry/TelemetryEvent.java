package io.pellatro.mapwizesdk.telemetry;

import org.json.JSONException;
import org.json.JSONObject;

/** One usage event sent to the telemetry endpoint: its type, time and data. */
public class TelemetryEvent {

    private final String type;
    private final long timestamp;
    private final JSONObject data;

    public TelemetryEvent(String type, long timestamp, JSONObject data) {
        this.type = type;
        this.timestamp = timestamp;
        this.data = data;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("type", type).put("timestamp", timestamp).putOpt("data", data);
    }
}
