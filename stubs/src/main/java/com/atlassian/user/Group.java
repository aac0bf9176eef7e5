// Stand-in for the host's group type (atlassian-user).
package com.atlassian.user;

public interface Group {
    String getName();
}
