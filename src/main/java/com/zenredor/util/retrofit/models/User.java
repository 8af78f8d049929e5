/*
 * Holds a card of the event as Gson fills it from the platform's JSON, with the annotated names as
 * keys. Int flags become booleans by comparing with 1. Two transient meeting fields are skipped by
 * both Gson and Java serialization, so callers set them through their setters after loading.
 * Equality and hashing use only the id, so collections treat two copies of one card as the same.
 */
package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.SerializedName;

import com.zenredor.util.model.ThingGroup;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/** A person's or exhibitor's card in the event. */
public class User implements Serializable {

    @SerializedName("id")
    private Long id;
    @SerializedName("name")
    private String name;
    @SerializedName("picture_url")
    private String pictureUrl;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    // [chat]
    // [profiles] what a card reads

    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("headline")
    private String headline;
    @SerializedName("summary")
    private String summary;
    @SerializedName("company_name")
    private String companyName;
    @SerializedName("location")
    private String location;
    @SerializedName("default_meeting_location")
    private String defaultMeetingLocation;
    @SerializedName("default_meeting_location_external_id")
    private String defaultMeetingLocationExternalId;
    @SerializedName("type_key")
    private String typeKey;
    @SerializedName("type_key_translation")
    private String typeKeyTranslation;
    /**
     * Boxed and starting at 0, so a missing "promoted" reads as not promoted. A JSON null still
     * sets it to null, which isPromoted checks before unboxing.
     */
    @SerializedName("promoted")
    private Integer promoted = 0;
    /**
     * can_swipe and can_meet both arrive as ints. isCanSwipe and isCanMeet report true only for 1,
     * while getCanMeet returns the raw value as sent.
     */
    @SerializedName("can_swipe")
    private int canSwipe;
    @SerializedName("can_meet")
    private int canMeet;
    @SerializedName("did_answer_yes")
    private int didAnswerYes;
    @SerializedName("is_user")
    private boolean isUser;
    @SerializedName("connection_with_user")
    private Connection connectionWithUser;
    @SerializedName("groups")
    private List<ThingGroup> groups;
    @SerializedName("relationships")
    private List<Relationship> relationships;
    @SerializedName("rtms")
    private List<Rtm> rtms;
    @SerializedName("extra_info")
    private ExtraInfo extraInfo;
    @SerializedName("sessions")
    private UserSessions sessions;
    /**
     * Holds further User objects, which are themselves Serializable, so a card serializes with its
     * common connections nested inside.
     */
    @SerializedName("common_connections")
    private List<User> commonConnections;
    @SerializedName("common_containers")
    private List<CommonContainer> commonContainers;
    /**
     * These are transient, so Gson skips them on both read and write and Java serialization drops
     * them. A card passed as Serializable therefore arrives without them, and they must be set
     * again through their setters.
     */
    private transient Meeting meetingWithUser;
    private transient List<Meeting> meetingsWithThisUser;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getHeadline() {
        return headline;
    }

    /** 1 when the user takes meeting requests. */
    public String getSummary() {
        return summary;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getLocation() {
        return location;
    }

    public String getDefaultMeetingLocation() {
        return defaultMeetingLocation;
    }

    public String getDefaultMeetingLocationExternalId() {
        return defaultMeetingLocationExternalId;
    }

    public String getTypeKey() {
        return typeKey;
    }

    public String getTypeKeyTranslation() {
        return typeKeyTranslation;
    }

    /** The platform sends a number, and only 1 counts as promoted (as GenericModel reads it). */
    public boolean isPromoted() {
        // The null check comes first because unboxing a null Integer throws NullPointerException.
        // For example, 1 gives true, while 0 or 2 give false.
        return promoted != null && promoted == 1;
    }

    public boolean isCanSwipe() {
        return canSwipe == 1;
    }

    public boolean isCanMeet() {
        return canMeet == 1;
    }

    public int getCanMeet() {
        return canMeet;
    }

    /** 1 when the user said yes to me and awaits my answer. */
    public int getDidAnswerYes() {
        return didAnswerYes;
    }

    public boolean isUser() {
        return isUser;
    }

    public Connection getConnectionWithUser() {
        return connectionWithUser;
    }

    public void setConnectionWithUser(Connection connectionWithUser) {
        this.connectionWithUser = connectionWithUser;
    }

    public Meeting getMeetingWithUser() {
        return meetingWithUser;
    }

    public void setMeetingWithUser(Meeting meetingWithUser) {
        this.meetingWithUser = meetingWithUser;
    }

    public List<Meeting> getMeetingsWithThisUser() {
        return meetingsWithThisUser;
    }

    public void setMeetingsWithThisUser(List<Meeting> meetingsWithThisUser) {
        this.meetingsWithThisUser = meetingsWithThisUser;
    }

    public List<ThingGroup> getGroups() {
        return groups;
    }

    public List<Relationship> getRelationships() {
        return relationships;
    }

    public List<Rtm> getRtms() {
        return rtms;
    }

    public void setRtms(List<Rtm> rtms) {
        this.rtms = rtms;
    }

    public ExtraInfo getExtraInfo() {
        return extraInfo;
    }

    public UserSessions getSessions() {
        return sessions;
    }

    public List<User> getCommonConnections() {
        return commonConnections;
    }

    public List<CommonContainer> getCommonContainers() {
        return commonContainers;
    }

    /** The same card: the same id (lists remove a card that came back from the server anew). */
    @Override
    public boolean equals(Object o) {
        // Two cards with equal ids are equal whatever their other fields hold. Two cards whose ids
        // are both null also count as equal, and hashCode gives 0 for both.
        return o instanceof User && Objects.equals(id, ((User) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    // [swipe-more] a community leader's job title

    @SerializedName("job_title")
    private String jobTitle;

    public String getJobTitle() {
        return jobTitle;
    }
}
