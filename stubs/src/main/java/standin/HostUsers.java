// Stand-in for the host's user directory, permissions, locales and groups, in memory: an administrator
// "admin" and the users alice, bob, carol (German locale, also an administrator) and dave, all in the default users group.
// A user's key differs from their name, as in Confluence.
package standin;

import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.ConfluenceUserImpl;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.user.actions.ProfilePictureInfo;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.user.EntityException;
import com.atlassian.user.Group;
import com.atlassian.user.GroupManager;
import com.atlassian.user.User;
import com.atlassian.user.security.password.Credential;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class HostUsers implements UserAccessor, PermissionManager, LocaleManager, GroupManager {
    public static final String DEFAULT_USERS_GROUP = "confluence-users";

    private final Map<String, ConfluenceUser> users = new ConcurrentHashMap<>();
    private final Map<String, Locale> locales = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> groups = new ConcurrentHashMap<>();
    private final Set<String> administrators = ConcurrentHashMap.newKeySet();

    public HostUsers() {
        groups.put(DEFAULT_USERS_GROUP, ConcurrentHashMap.newKeySet());
        groups.put("confluence-administrators", ConcurrentHashMap.newKeySet());
        add("admin", "Administrator", Locale.ENGLISH);
        add("alice", "Alice Adams", Locale.ENGLISH);
        add("bob", "Bob Brown", Locale.ENGLISH);
        add("carol", "Carol Christ", Locale.GERMANY);
        add("dave", "Dave Davis", Locale.ENGLISH);
        for (String administrator : new String[] {"admin", "carol"}) {
            administrators.add(administrator);
            groups.get("confluence-administrators").add(administrator);
        }
    }

    /** Adds a user with the given name, full name and locale to the default users group. */
    public ConfluenceUser add(String name, String fullName, Locale locale) {
        final ConfluenceUser user = new ConfluenceUserImpl(new UserKey("key-" + name), name, fullName);
        users.put(name, user);
        locales.put(name, locale);
        groups.get(DEFAULT_USERS_GROUP).add(name);
        return user;
    }

    @Override
    public ConfluenceUser getUserByName(String name) {
        return name == null ? null : users.get(name);
    }

    @Override
    public ConfluenceUser getUserByKey(UserKey key) {
        return users.values().stream().filter(user -> user.getKey().equals(key)).findFirst().orElse(null);
    }

    @Override
    public java.util.List<String> getUserNamesWithConfluenceAccess() {
        return new ArrayList<>(groups.get(DEFAULT_USERS_GROUP));
    }

    @Override
    public boolean isDeactivated(String username) {
        return !users.containsKey(username);
    }

    @Override
    public ProfilePictureInfo getUserProfilePicture(User user) {
        // The user is ignored and every user gets the default picture, where Confluence gives a
        // user's own uploaded picture.
        return new ProfilePictureInfo("/images/icons/profilepics/default.svg", true);
    }

    @Override
    public ConfluenceUser createUser(User template, Credential credential) {
        // The credential is ignored and the new user's locale is always English.
        return add(template.getName(), template.getFullName(), Locale.ENGLISH);
    }

    @Override
    public boolean isConfluenceAdministrator(User user) {
        // Administrator rights come only from the set filled in the constructor, so a user added
        // to confluence-administrators later through addMembership does not become an
        // administrator here.
        return user != null && administrators.contains(user.getName());
    }

    @Override
    public Locale getLocale(User user) {
        return user == null ? Locale.ENGLISH : locales.getOrDefault(user.getName(), Locale.ENGLISH);
    }

    @Override
    public Group getGroup(String groupName) throws EntityException {
        if (!groups.containsKey(groupName)) {
            throw new EntityException("no group " + groupName);
        }
        return () -> groupName;
    }

    @Override
    public void addMembership(Group group, User user) throws EntityException {
        getGroup(group.getName());
        groups.get(group.getName()).add(user.getName());
    }
}
