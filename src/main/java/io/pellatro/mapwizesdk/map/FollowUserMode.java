package io.pellatro.mapwizesdk.map;

/** How the camera follows the user's position. */
public enum FollowUserMode {
    NONE, FOLLOW_USER, FOLLOW_USER_AND_HEADING
}
