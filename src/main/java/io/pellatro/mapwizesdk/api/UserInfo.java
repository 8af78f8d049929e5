/*
 * Holds the account user's display name, email and organizations as final fields set in the
 * constructor; the list is stored as given, not copied.
 */
package io.pellatro.mapwizesdk.api;

import java.util.List;

/** The signed-in user of the indoor-map account. */
public class UserInfo {

    final String displayName;
    final String email;
    final List<Organization> organizations;

    public UserInfo(String displayName, String email, List<Organization> organizations) {
        this.displayName = displayName;
        this.email = email;
        this.organizations = organizations;
    }
}
