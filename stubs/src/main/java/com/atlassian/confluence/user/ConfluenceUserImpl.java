// Stand-in for the host's Confluence user implementation: a key, a name and a full name.
package com.atlassian.confluence.user;

import com.atlassian.sal.api.user.UserKey;

import java.io.Serializable;

public class ConfluenceUserImpl implements ConfluenceUser, Serializable {
    private final UserKey key;
    private final String name;
    private final String fullName;

    /**
     * This stub drops the email argument, which Confluence's user keeps as its email address.
     */
    public ConfluenceUserImpl(String name, String fullName, String email) {
        this(new UserKey(name), name, fullName);
    }

    public ConfluenceUserImpl(UserKey key, String name, String fullName) {
        this.key = key;
        this.name = name;
        this.fullName = fullName;
    }

    @Override
    public UserKey getKey() {
        return key;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getFullName() {
        return fullName;
    }

    @Override
    public String toString() {
        return name;
    }
}
