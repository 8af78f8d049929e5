package io.pellatro.mapwizesdk.api;

import java.util.List;

/** The routing graph of a venue. */
public class Graph {

    final List<Node> nodes;
    final List<Edge> edges;

    public Graph(List<Node> nodes, List<Edge> edges) {
        this.nodes = nodes;
        this.edges = edges;
    }
}
