package io.pellatro.mapwizesdk.api;

/** What joins floors at a graph node (elevator, stairs, ...). */
public class Connector {

    final boolean isAccessible;
    final String type;
    final String direction;

    public Connector(boolean isAccessible, String type, String direction) {
        this.isAccessible = isAccessible;
        this.type = type;
        this.direction = direction;
    }
}
