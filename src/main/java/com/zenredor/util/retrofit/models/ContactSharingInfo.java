/*
 * Holds a user's contact-sharing setting as its raw API string, plus an update flag. It converts
 * that string to the CONTACT_SHARING enum, whose toString gives back the same string.
 */
package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContactSharingInfo implements Serializable {

    @Expose
    @SerializedName("contact_sharing")
    private String contact_sharing;

    @Expose
    @SerializedName("user_has_updated")
    private int userHasUpdated;

    public String getContact_sharing() {
        return contact_sharing;
    }

    public void setContact_sharing(String contact_sharing) {
        this.contact_sharing = contact_sharing;
    }

    public int getUserHasUpdated() {
        return userHasUpdated;
    }

    public void setUserHasUpdated(int userHasUpdated) {
        this.userHasUpdated = userHasUpdated;
    }

    public enum CONTACT_SHARING {
        PRIVATE("private"),
        CONNECTIONS_ONLY("connection"),
        PUBLIC("public"),
        DISABLED("disabled");

        private String sharingInfo;

        CONTACT_SHARING(String sharingInfo) {
            this.sharingInfo = sharingInfo;
        }

        @Override
        public String toString() {
            return this.sharingInfo;
        }
    }

    public CONTACT_SHARING getContactSharingValue(){
        return getContactSharingValue(getContact_sharing());
    }

    /**
     * Case-sensitive match on the three known strings; anything else, including "disabled" or
     * "Public", maps to DISABLED. The argument must be non-null, because a string switch on null
     * throws NullPointerException. The same applies to the instance overload when contact_sharing
     * is unset.
     */
    public static CONTACT_SHARING getContactSharingValue(String sharing){
        switch (sharing){
            case "private":
                return CONTACT_SHARING.PRIVATE;
            case "connection":
                return CONTACT_SHARING.CONNECTIONS_ONLY;
            case "public":
                return CONTACT_SHARING.PUBLIC;
        }
        return CONTACT_SHARING.DISABLED;
    }

}
