package io.pellatro.mapwizesdk.api;

/** A floor of a venue: its number and its name. */
public class Floor {

    final Double number;
    final String name;

    public Floor(Double number, String name) {
        this.number = number;
        this.name = name;
    }

    public Double getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
