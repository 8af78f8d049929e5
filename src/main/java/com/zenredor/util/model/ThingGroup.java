package com.zenredor.util.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A group that a list item or a user belongs to, such as a hall or a ticket type. */
public class ThingGroup implements Serializable {

    @SerializedName("group_id")
    long groupId;
    @SerializedName("group_name")
    String groupName;
    @SerializedName("access")
    String access;

    public String getGroupName() {
        return groupName;
    }

    public String getAccess() {
        return access;
    }
}
