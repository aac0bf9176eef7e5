// Stand-in for the host's user accessor; standin.HostUsers keeps the users in memory.
package com.atlassian.confluence.user;

import com.atlassian.confluence.user.actions.ProfilePictureInfo;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.user.User;
import com.atlassian.user.security.password.Credential;

import java.util.List;

public interface UserAccessor {
    ConfluenceUser getUserByName(String name);

    ConfluenceUser getUserByKey(UserKey key);

    List<String> getUserNamesWithConfluenceAccess();

    boolean isDeactivated(String username);

    ProfilePictureInfo getUserProfilePicture(User user);

    ConfluenceUser createUser(User template, Credential credential);
}
