/*
 * Holds one language's texts for an object, set once in the constructor; only title and language
 * have getters here, and language tells which entry of a translations list is meant for a given
 * locale.
 */
package io.pellatro.mapwizesdk.api;

/** A text of an object in one language. */
public class Translation {

    final String id;
    final String title;
    final String subTitle;
    final String details;
    final String language;

    public Translation(String id, String title, String subTitle, String details, String language) {
        this.id = id;
        this.title = title;
        this.subTitle = subTitle;
        this.details = details;
        this.language = language;
    }

    public String getTitle() {
        return title;
    }

    public String getLanguage() {
        return language;
    }
}
