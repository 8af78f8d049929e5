package io.pellatro.mapwizesdk.map;

/** How a direction's routes are shown. */
public class DirectionOptions {
}
