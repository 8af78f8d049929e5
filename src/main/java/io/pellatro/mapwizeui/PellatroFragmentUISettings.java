/*
 * Holds which map controls should be hidden and builds them through a builder. Every flag defaults
 * to false, so a default build shows every control; PellatroUIView reads the flags once, when the
 * view is built.
 */
package io.pellatro.mapwizeui;

import java.io.Serializable;

/** Which controls the map's user interface hides. */
public class PellatroFragmentUISettings implements Serializable {

    /**
     * Package-private so PellatroUIView can read the flags directly.
     */
    boolean compassHidden;
    boolean floorControllerHidden;
    boolean followUserButtonHidden;
    boolean menuButtonHidden;

    public static class Builder {
        /**
         * The builder edits this one instance, and build hands out that same object, so calling a
         * setter after build changes the settings already built.
         */
        private final PellatroFragmentUISettings s = new PellatroFragmentUISettings();

        public Builder compassHidden(boolean hidden) {
            s.compassHidden = hidden;
            return this;
        }

        public Builder floorControllerHidden(boolean hidden) {
            s.floorControllerHidden = hidden;
            return this;
        }

        public Builder followUserButtonHidden(boolean hidden) {
            s.followUserButtonHidden = hidden;
            return this;
        }

        public Builder menuButtonHidden(boolean hidden) {
            s.menuButtonHidden = hidden;
            return this;
        }

        public PellatroFragmentUISettings build() {
            return s;
        }
    }
}
