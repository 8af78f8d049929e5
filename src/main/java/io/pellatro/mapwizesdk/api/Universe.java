package io.pellatro.mapwizesdk.api;

/** A view of a venue's content (a universe). */
public class Universe {

    final String id;
    final String name;

    public Universe(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
