/*
 * Serves a developer-only REST API under /test/data for filling Confluence with test users, user
 * badge records and a profile picture. Every endpoint first calls checkAccess, which checks the
 * license, then that the caller is a Confluence administrator, then that developer mode is on, and
 * returns early with its error response if any check fails. The constructor resolves the default
 * users group once, and createUsers adds every new user to it. importBadges hands its JSON body to
 * addUsersBadges, which resolves each badge and user before writing through UserService.
 */
package com.cybevik.confluence.plugin.badge.rest.test.data;

import com.cybevik.confluence.plugin.badge.activeobjects.BadgeAO;
import com.cybevik.confluence.plugin.badge.managers.LicenseManager;
import com.cybevik.confluence.plugin.badge.objects.dto.Message;
import com.cybevik.confluence.plugin.badge.objects.dto.User;
import com.cybevik.confluence.plugin.badge.objects.dto.UserBadge;
import com.cybevik.confluence.plugin.badge.services.BadgeService;
import com.cybevik.confluence.plugin.badge.services.UserService;
import com.cybevik.confluence.plugin.badge.utils.BadgeUtils;
import com.cybevik.confluence.plugin.badge.utils.UtilsMode;
import com.atlassian.annotations.security.XsrfProtectionExcluded;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;
import com.atlassian.user.EntityException;
import com.atlassian.user.Group;
import com.atlassian.user.GroupManager;
import com.atlassian.user.impl.DefaultUser;
import com.atlassian.user.security.password.Credential;

import java.io.IOException;
import java.io.InputStream;
import java.time.Instant;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
@Path("/test/data")
public class TestDataCreator {
    private static final Logger logger = LoggerFactory.getLogger(TestDataCreator.class);

    @ConfluenceImport
    private final UserAccessor userAccessor;
    @ConfluenceImport
    private final GroupManager groupManager;
    @ConfluenceImport
    private final PermissionManager permissionManager;
    private final LicenseManager licenseManager;
    private final BadgeService badgeService;
    private final UserService userService;

    /**
     * Looked up by name once in the constructor, so users created later join whatever group
     * matched the settings at start-up.
     */
    private final Group groupDefault;

    /**
     * Fails fast with IllegalArgumentException on any null dependency. settingsManager is used
     * only here to find the default group name and is not kept as a field.
     */
    @Inject
    public TestDataCreator(UserAccessor userAccessor, GroupManager groupManager, SettingsManager settingsManager,
                           PermissionManager permissionManager, LicenseManager licenseManager, BadgeService badgeService,
                           UserService userService) throws EntityException {
        if (userAccessor == null) {
            throw new IllegalArgumentException("userAccessor can't be null.");
        }
        if (groupManager == null) {
            throw new IllegalArgumentException("groupManager can't be null.");
        }
        if (settingsManager == null) {
            throw new IllegalArgumentException("settingsManager can't be null.");
        }
        if (permissionManager == null) {
            throw new IllegalArgumentException("permissionManager can't be null.");
        }
        if (licenseManager == null) {
            throw new IllegalArgumentException("licenseManager can't be null.");
        }
        if (badgeService == null) {
            throw new IllegalArgumentException("badgeService can't be null.");
        }
        if (userService == null) {
            throw new IllegalArgumentException("userService can't be null.");
        }

        this.userAccessor = userAccessor;
        this.groupManager = groupManager;
        this.permissionManager = permissionManager;
        this.licenseManager = licenseManager;
        this.badgeService = badgeService;
        this.userService = userService;

        // getDefaultUsersGroup is deprecated, so the warning is suppressed on this local variable
        // only.
        @SuppressWarnings("deprecation")
        String groupName = settingsManager.getGlobalSettings().getDefaultUsersGroup();
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("group name: \"%s\".", groupName));
        }

        groupDefault = groupManager.getGroup(groupName);
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("default group name: \"%s\".", groupDefault));
        }
    }

    /**
     * Resolves the name to a ConfluenceUser first, because PermissionManager takes a user object
     * rather than a name.
     */
    private boolean checkAdmin(String userName) {
        return permissionManager.isConfluenceAdministrator(userAccessor.getUserByName(userName));
    }

    /**
     * Returns null when every check passes, otherwise a finished response for the caller to
     * return. The order sets the status: an expired license gives 403, a non-administrator gets
     * 401, and only an administrator learns through 404 that developer mode is off.
     */
    private Response checkAccess(HttpServletRequest request) {
        // check license
        if (!licenseManager.checkLicense()) {
            logger.error("license has expired");
            return Response.status(Response.Status.FORBIDDEN).entity(new Message("Badges for Confluence license has expired. Please purchase a new license to continue using Badges for Confluence.")).build();
        }

        if (!checkAdmin(request.getRemoteUser())) {
            logger.error(String.format("Unauthorized User request: '%s'.", request.getRemoteUser()));
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        if (!UtilsMode.isDeveloper()) {
            logger.error("test data api not available.");
            return Response.status(Response.Status.NOT_FOUND).build();
        }

        return null;
    }

    @PUT
    @Path("/user")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @XsrfProtectionExcluded
    public Response createUsers(@Context HttpServletRequest request,
                                @QueryParam("start") int start, @QueryParam("count") int count,
                                @QueryParam("password") String password)
            throws IllegalArgumentException, EntityException {
        Response response = checkAccess(request);
        if (response != null) {
            return response;
        }

        // Creates count users numbered from start; count 0 or below creates none. For example,
        // start=5 and count=3 gives user_000005, user_000006 and user_000007.
        for (int i = start; i < start + count; i++) {
            // %06d pads the number to six digits, and larger numbers just use more digits.
            String name = String.format("user_%06d", i);

            DefaultUser user = new DefaultUser(name);
            // The email address is built from the user name, so each generated user gets a
            // distinct one.
            user.setEmail(String.format("%s@example.com", name));
            // Credential.unencrypted passes the plain password from the query string, and every
            // user in the batch gets the same password.
            ConfluenceUser created = userAccessor.createUser(user, Credential.unencrypted(password));
            // Membership is added right after creation, so a user created before a later failure
            // keeps its group.
            groupManager.addMembership(groupDefault, created);
        }

        // Users are written one at a time as the loop runs, so there is no rollback and this
        // message is reached only if every creation succeeded.
        return Response.ok().entity(new Message("Data is valid.")).build();
    }

    /**
     * For each user and each of their badges, resolves the badge row and the Confluence user, then
     * stores count, computed level and time through userService. Entries with an unknown badge or
     * user are logged and skipped, and the rest of the list is still processed.
     */
    private void addUsersBadges(List<User> users) {
        if (logger.isDebugEnabled()) {
            logger.debug("import user badges start..");
        }

        // Taken once before the loop, so every entry without its own time gets the same timestamp.
        long time = System.currentTimeMillis();
        BadgeAO badgeAO;

        for (User user : users) {
            for (UserBadge badge : user.getBadges()) {
                badgeAO = badgeService.get(badge.getId());
                if (badgeAO == null) {
                    logger.error(String.format(
                            "user '%s': can't find badge: '%s' -> ignore this data and continue work.",
                            user.getUsername(), badge.getId()));
                    continue;
                }

                // A given time must be an ISO-8601 instant ending in Z; Instant.parse throws on
                // any other form, which stops the import part-way with the earlier entries already
                // stored.
                long userTime = time;
                if (badge.getTime() != null) {
                    userTime = Instant.parse(badge.getTime()).toEpochMilli();
                }

                // The user is looked up by username to get the key that userService stores. Unknown
                // users are logged and skipped like unknown badges.
                final ConfluenceUser confluenceUser = userAccessor.getUserByName(user.getUsername());
                if (confluenceUser == null) {
                    logger.error(String.format("can't find user: '%s' -> ignore this data and continue work.",
                            user.getUsername()));
                    continue;
                }
                // userService is keyed by the user key string, not the user name.
                String userKey = confluenceUser.getKey().getStringValue();
                // The level comes from BadgeUtils.calculateLevel using the badge row's thresholds
                // and the imported count, so it follows the current thresholds rather than any
                // level in the input.
                userService.add(userKey, badge.getId(), badge.getCount(),
                        BadgeUtils.calculateLevel(badgeAO, badge.getCount()), userTime);
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("import user badges DONE.");
        }
    }

    @PUT
    @Path("/user/badge")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @XsrfProtectionExcluded
    public Response importBadges(@Context HttpServletRequest request, List<User> usersBadges) {
        Response response = checkAccess(request);
        if (response != null) {
            return response;
        }

        addUsersBadges(usersBadges);
        // A plain 200 with no body, even when some entries were skipped; skipped entries appear
        // only in the log.
        return Response.ok().build();
    }

    /**
     * The {id} path segment is not bound to any parameter, so every id returns the same bundled
     * image.
     */
    @GET
    @Path("/user/profilePicture/{id}")
    @Produces("image/jpeg")
    @XsrfProtectionExcluded
    public Response getProfilePicture(@Context HttpServletRequest request)
            throws IOException {
        Response response = checkAccess(request);
        if (response != null) {
            return response;
        }

        byte[] image;
        // try-with-resources closes the classpath stream after the bytes are read into memory.
        try (InputStream in = getClass().getResourceAsStream("/images/profile/guy-fawkes.jpg")) {
            image = IOUtils.toByteArray(in);
        }

        return Response.ok().type("image/jpeg").entity(image).build();
    }
}
