/*
 * Holds one list item's data as read from JSON by Gson, with alternate keys so records using
 * "picture_url", "headline" or "name" fill the same image, subtitle and title fields. Several
 * getters are aliases that return those same fields under display-oriented names. The group and
 * field-value lookups turn missing data into null or "" rather than throwing. Gson builds
 * instances through the no-arg constructor, so defaults set there or inline remain whenever the
 * JSON omits a key.
 */
package com.zenredor.util.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenericModel implements Serializable {

    public static final String PROMOTED_TYPE_LITE = "lite";
    public static final String PROMOTED_TYPE_PREMIUM = "premium";

    /**
     * On reading, either "image" or "picture_url" fills this field; on writing, Gson uses the
     * primary name "image".
     */
    @Expose
    @SerializedName(value = "image", alternate = {"picture_url"})
    String image;
    @Expose
    @SerializedName(value = "subtitle", alternate = {"headline"})
    String subtitle;
    @Expose
    @SerializedName(value = "title", alternate = {"name"})
    String title;
    @Expose
    @SerializedName("summary")
    String summary;
    @Expose
    @SerializedName("job_title")
    String job_title;
    @Expose
    @SerializedName("company_name")
    String company_name;
    @Expose
    @SerializedName("location")
    String location;
    @Expose
    @SerializedName("job_industry")
    String job_industry;
    @Expose
    @SerializedName("promotion_level")
    String promotionLevel;
    /**
     * Boxed to hold the JSON value as sent; the constructor starts it at 0, so an object with no
     * "promoted" key reports not promoted.
     */
    @Expose
    @SerializedName("promoted")
    Integer isPromoted;
    @Expose
    @SerializedName("groups")
    List<ThingGroup> groups;

    /**
     * Primitive, so a record without "id" leaves this at 0.
     */
    @Expose
    @SerializedName("id")
    long mUserId;

    boolean mDidAnswerYes;

    @Expose
    @SerializedName("default_meeting_location")
    String defaultMeetingLocation = "";

    /**
     * Starts as an empty map, so getFieldValue can run before setFieldValuesMap is called.
     */
    private Map<String, String> fieldValuesMap = new HashMap<>();

    @Expose
    @SerializedName("phone_number")
    private String phoneNumber;

    public GenericModel() {
        isPromoted = 0;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public long getmUserId() {
        return mUserId;
    }

    public void setmUserId(long mUserId) {
        this.mUserId = mUserId;
    }

    public boolean ismDidAnswerYes() {
        return mDidAnswerYes;
    }

    public void setmDidAnswerYes(boolean mDidAnswerYes) {
        this.mDidAnswerYes = mDidAnswerYes;
    }

    public String getmDefaultMeetingLocation() {
        return defaultMeetingLocation;
    }

    public void setmDefaultMeetingLocation(String mDefaultMeetingLocation) {
        this.defaultMeetingLocation = mDefaultMeetingLocation;
    }

    /**
     * These four getters return title, subtitle, summary and image, the same fields as getTitle,
     * getSubtitle, getSummary and getImage.
     */
    public String getmTopTextView() {
        return this.title;
    }

    public String getmBottomTextView() {
        return this.subtitle;
    }

    public String getmSummaryTextView() {
        return this.summary;
    }

    public String getmImageUrl() {
        return this.image;
    }

    /**
     * True only for the exact value 1; 0, 2 or any other number reads as not promoted.
     */
    public boolean isPromoted() {
        return isPromoted == 1;
    }

    public String getPromotionLevel() {
        return promotionLevel;
    }

    public void setPromotionLevel(String promotionLevel) {
        this.promotionLevel = promotionLevel;
    }

    public void setFieldValuesMap(Map<String, String> fieldValuesMap) {
        this.fieldValuesMap = fieldValuesMap;
    }

    /**
     * Returns "" both when the key is absent and when it maps to null, so callers never receive
     * null from this method.
     */
    public String getFieldValue(String key) {
        if (fieldValuesMap.get(key) == null) {
            return "";
        } else {
            return fieldValuesMap.get(key);
        }
    }

    public List<ThingGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<ThingGroup> groups) {
        this.groups = groups;
    }

    /**
     * Linear scan that returns the name of the first group whose id matches; a null or empty list,
     * or no match, yields null. For example, with groups of ids 4 and 9, a groupId of 9 returns
     * the second group's name.
     */
    public String getGroupValue(long groupId) {
        if (this.groups != null && !this.groups.isEmpty()) {
            for (ThingGroup thingGroup : this.groups) {
                if (thingGroup.groupId == groupId) {
                    return thingGroup.getGroupName();
                }
            }
        }
        return null;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
