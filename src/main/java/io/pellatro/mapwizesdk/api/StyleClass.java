/*
 * Holds one class of a style sheet: its id, its class name and its fill and stroke settings, as
 * final values given to the constructor.
 */
package io.pellatro.mapwizesdk.api;

/** One class of a style sheet. */
public class StyleClass {

    final String id;
    final String className;
    /**
     * Opacities and width are primitive floats, so unlike the colors they can never be null.
     */
    final float fillOpacity;
    final String fillColor;
    final float strokeOpacity;
    final float strokeWidth;
    final String strokeColor;

    public StyleClass(String id, String className, float fillOpacity, String fillColor, float strokeOpacity, float strokeWidth, String strokeColor) {
        this.id = id;
        this.className = className;
        this.fillOpacity = fillOpacity;
        this.fillColor = fillColor;
        this.strokeOpacity = strokeOpacity;
        this.strokeWidth = strokeWidth;
        this.strokeColor = strokeColor;
    }
}
