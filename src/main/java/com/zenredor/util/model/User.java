package com.zenredor.util.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A person's details as the expandable profile sections show them: the WEF block, the common
 * handshakes, skills and positions.
 */
public class User implements Serializable {

    /** The WEF block of a WEF member. */
    public static class Wef implements Serializable {
        @SerializedName("nationality")
        public String nationality;
        @SerializedName("gac_councils")
        public String gacCouncils;
        @SerializedName("main_sector")
        public String mainSector;
    }

    /** A handshake in common: the other person's id, name and picture. */
    public static class CommonConnection implements Serializable {
        @SerializedName("id")
        private long id;
        @SerializedName("name")
        private String name;
        @SerializedName("picture_url")
        private String profileImageUrl;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getProfileImageUrl() {
            return profileImageUrl;
        }
    }

    @SerializedName("wef")
    private Wef wef;
    @SerializedName("common_connections")
    private List<CommonConnection> commonConnections;
    @SerializedName("skills")
    private List<String> skillsList;
    @SerializedName("positions")
    private List<String> positionsList;

    public boolean isWefUser() {
        return wef != null;
    }

    public Wef getWef() {
        return wef;
    }

    public List<CommonConnection> getCommonConnections() {
        return commonConnections;
    }

    public List<String> getSkillsList() {
        return skillsList;
    }

    public List<String> getPositionsList() {
        return positionsList;
    }
}
