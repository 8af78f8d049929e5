package io.pellatro.mapwizesdk.api;

/** An organization that owns venues. */
public class Organization {

    final String id;
    final String name;

    public Organization(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
