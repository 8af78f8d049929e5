/*
 * Holds drawing settings for a place; the fields are private with no setters or getters here, so
 * the Builder is the only way to fill them.
 */
package io.pellatro.mapwizesdk.api;

/** How a place is drawn: fill, stroke, marker, shape, icon and title. */
public class Style {

    /**
     * Colors, icon and title stay null until set.
     */
    private String fillColor, strokeColor, icon, title;
    /**
     * Unset numbers default to 0 and unset flags to false, so a Style built without fillOpacity or
     * markerDisplay has fillOpacity 0 and markerDisplay false.
     */
    private double fillOpacity, strokeOpacity;
    private int strokeWidth;
    private boolean markerDisplay, shapeDisplay;

    public static class Builder {
        /**
         * The Builder writes straight into the one Style created with it, and build() returns that
         * same object, so calling build twice gives the same instance and later setter calls still
         * change it.
         */
        private final Style s = new Style();

        public Builder fillColor(String v) {
            s.fillColor = v;
            return this;
        }

        public Builder fillOpacity(double v) {
            s.fillOpacity = v;
            return this;
        }

        public Builder strokeColor(String v) {
            s.strokeColor = v;
            return this;
        }

        public Builder strokeOpacity(double v) {
            s.strokeOpacity = v;
            return this;
        }

        public Builder strokeWidth(int v) {
            s.strokeWidth = v;
            return this;
        }

        public Builder markerDisplay(boolean v) {
            s.markerDisplay = v;
            return this;
        }

        public Builder shapeDisplay(boolean v) {
            s.shapeDisplay = v;
            return this;
        }

        public Builder icon(String v) {
            s.icon = v;
            return this;
        }

        public Builder title(String v) {
            s.title = v;
            return this;
        }

        public Style build() {
            return s;
        }
    }
}
