package io.pellatro.mapwizesdk.api;

/** Something a direction can start from or go to: a position, a place or a placelist. */
public interface DirectionPoint {

    DirectionPointWrapper toDirectionWrapper();
}
