// Stand-in for the host's plain user value (atlassian-user): the template for a user to create.
package com.atlassian.user.impl;

import com.atlassian.user.User;

public class DefaultUser implements User {
    private final String name;
    private String fullName;
    private String email;

    public DefaultUser(String name) {
        this.name = name;
        this.fullName = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getFullName() {
        return fullName;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
