package com.zenredor.eventbus.session;

import com.zenredor.util.model.GenericModel;

/** The sponsor of a session was loaded (null: it has none). */
public class SessionSponsorLoadedEvent {

    private final GenericModel sponsor;

    public SessionSponsorLoadedEvent(GenericModel sponsor) {
        this.sponsor = sponsor;
    }

    public GenericModel getSponsor() {
        return sponsor;
    }
}
