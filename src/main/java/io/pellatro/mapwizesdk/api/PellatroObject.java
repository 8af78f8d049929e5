package io.pellatro.mapwizesdk.api;

/** An object of the indoor map that can be selected or found: a venue, a place, a placelist. */
public interface PellatroObject {

    String getId();

    String getName();
}
