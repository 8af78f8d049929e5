package com.zenredor.eventbus.onboarding;

import com.zenredor.util.retrofit.models.ContactSharingInfo;

/** The user's contact sharing level, as loaded from the server. */
public class ContactSharingInfoReceivedEvent {

    private final ContactSharingInfo contactSharingInfo;

    public ContactSharingInfoReceivedEvent(ContactSharingInfo contactSharingInfo) {
        this.contactSharingInfo = contactSharingInfo;
    }

    public ContactSharingInfo getContactSharingInfo() {
        return contactSharingInfo;
    }
}
