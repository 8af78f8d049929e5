package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The answer of the notifications call: the user's notifications, newest first. */
public class NotificationsArrayModel {

    @SerializedName("notifications")
    public List<Notification> notifications;
}
