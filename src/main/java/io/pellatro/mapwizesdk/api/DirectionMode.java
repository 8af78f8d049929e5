package io.pellatro.mapwizesdk.api;

/** A way of travelling (walk, accessible, ...) and its average speed. */
public class DirectionMode {

    final String id;
    final String name;
    final double averageSpeed;
    final String type;

    public DirectionMode(String id, String name, double averageSpeed, String type) {
        this.id = id;
        this.name = name;
        this.averageSpeed = averageSpeed;
        this.type = type;
    }
}
