/*
 * Immutable answer of a distances call: the origin and one DirectionPointWrapperAndDistance per
 * entry. Only the list of distances is exposed outside the package.
 */
package io.pellatro.mapwizesdk.api;

import java.util.List;

/** The travel distances from one point to several. */
public class DistanceResponse {

    final DirectionPointWrapper from;
    final List<DirectionPointWrapperAndDistance> distances;

    public DistanceResponse(DirectionPointWrapper from, List<DirectionPointWrapperAndDistance> distances) {
        this.from = from;
        this.distances = distances;
    }

    public List<DirectionPointWrapperAndDistance> getDistances() {
        return distances;
    }
}
