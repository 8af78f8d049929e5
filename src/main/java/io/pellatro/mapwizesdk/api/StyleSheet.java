/*
 * Groups style classes under a sheet's id and name; the list is stored as passed in, not copied.
 */
package io.pellatro.mapwizesdk.api;

import java.util.List;

/** A named set of style classes. */
public class StyleSheet {

    final String id;
    final String name;
    final List<StyleClass> styleClasses;

    public StyleSheet(String id, String name, List<StyleClass> styleClasses) {
        this.id = id;
        this.name = name;
        this.styleClasses = styleClasses;
    }
}
