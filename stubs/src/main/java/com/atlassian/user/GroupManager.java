// Stand-in for the host's group manager (atlassian-user).
package com.atlassian.user;

public interface GroupManager {
    Group getGroup(String groupName) throws EntityException;

    void addMembership(Group group, User user) throws EntityException;
}
