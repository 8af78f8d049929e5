package com.zenredor.util.model;

import com.zenredor.util.retrofit.models.Container;
import com.zenredor.util.retrofit.models.UserLogged;

/**
 * The app-wide store behind {@code App.data}: the logged-in user, the current event and its
 * translations, and what the screens cache. App saves it with saveDataAsync().
 */
public class AppData {

    private UserLogged user;
    private Container container;
    private Translation translation = new Translation();

    public UserLogged getUser() {
        return user;
    }

    public void setUser(UserLogged user) {
        this.user = user;
    }

    public Container getContainer() {
        return container;
    }

    public void setContainer(Container container) {
        this.container = container;
    }

    public Translation getTranslation() {
        return translation;
    }

    public void setTranslation(Translation translation) {
        this.translation = translation;
    }
}
