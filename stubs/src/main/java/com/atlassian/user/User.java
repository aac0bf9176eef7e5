// Stand-in for the host's user type (atlassian-user).
package com.atlassian.user;

public interface User {
    String getName();

    String getFullName();
}

