/*
 * Immutable link between two routing-graph nodes, with its penalty and its durations and speeds
 * per mode.
 */
package io.pellatro.mapwizesdk.api;

import java.util.Map;

/** A link of the routing graph between two nodes. */
public class Edge {

    final Node from;
    final Node to;
    final double penalty;
    /**
     * Keyed by mode string; a lookup for a mode that is not in the map returns null.
     */
    final Map<String, Double> durationsPerMode;
    final Map<String, Double> modeSpeeds;

    public Edge(Node from, Node to, double penalty, Map<String, Double> durationsPerMode, Map<String, Double> modeSpeeds) {
        this.from = from;
        this.to = to;
        this.penalty = penalty;
        this.durationsPerMode = durationsPerMode;
        this.modeSpeeds = modeSpeeds;
    }
}
