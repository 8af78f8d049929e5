/*
 * Mutable, package-private request body that is filled through its setters before it is
 * serialized.
 */
package io.pellatro.mapwizesdk.api;

import java.util.List;

/** The body of a directions or distances call, before serialization. */
class DirectionRequest {

    DirectionPointWrapper from;
    /**
     * A list, so one request can carry several destinations.
     */
    List<DirectionPointWrapper> to;
    List<DirectionPointWrapper> avoid;
    DirectionMode mode;
    /**
     * Boxed, so it can be left null, while the two primitive flags below default to false.
     */
    Boolean forceOutdoor;
    boolean queryIndoorSegment;
    boolean transitionFree;

    void setFrom(DirectionPointWrapper from) {
        this.from = from;
    }

    void setTo(List<DirectionPointWrapper> to) {
        this.to = to;
    }

    void setAvoid(List<DirectionPointWrapper> avoid) {
        this.avoid = avoid;
    }

    void setMode(DirectionMode mode) {
        this.mode = mode;
    }

    void setForceOutdoor(Boolean forceOutdoor) {
        this.forceOutdoor = forceOutdoor;
    }

    void setQueryIndoorSegment(boolean queryIndoorSegment) {
        this.queryIndoorSegment = queryIndoorSegment;
    }

    void setTransitionFree(boolean transitionFree) {
        this.transitionFree = transitionFree;
    }
}
