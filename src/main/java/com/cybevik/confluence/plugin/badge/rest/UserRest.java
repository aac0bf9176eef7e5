/*
 * Exposes admin-only REST endpoints under /users that import, validate, export and delete per-user
 * badge counts. Every endpoint first calls checkAccess, which answers 403 when the license check
 * fails and 401 when the caller is not a Confluence administrator. Imports go through
 * addUsersBadges, which runs validate over the whole request and stores nothing unless validation
 * reports no errors. Each stored entry then combines the sent count with the stored one according
 * to the calc mode, gets a level, and may trigger a level-up notification. Export and delete
 * choose between everything, one user, one badge or one user-badge pair, based on which query
 * parameters are present. Request usernames are resolved to user keys through
 * confluenceUserSource, and stored keys are turned back into names for responses.
 */
package com.cybevik.confluence.plugin.badge.rest;

import com.cybevik.confluence.plugin.badge.activeobjects.BadgeAO;
import com.cybevik.confluence.plugin.badge.activeobjects.UserAO;
import com.cybevik.confluence.plugin.badge.enums.CalcMode;
import com.cybevik.confluence.plugin.badge.enums.Error;
import com.cybevik.confluence.plugin.badge.enums.Level;
import com.cybevik.confluence.plugin.badge.managers.LicenseManager;
import com.cybevik.confluence.plugin.badge.objects.dto.ErrorMessage;
import com.cybevik.confluence.plugin.badge.objects.dto.Message;
import com.cybevik.confluence.plugin.badge.objects.dto.User;
import com.cybevik.confluence.plugin.badge.objects.dto.UserBadge;
import com.cybevik.confluence.plugin.badge.services.BadgeService;
import com.cybevik.confluence.plugin.badge.services.IConfluenceUserSource;
import com.cybevik.confluence.plugin.badge.services.NotificationService;
import com.cybevik.confluence.plugin.badge.services.UserService;
import com.cybevik.confluence.plugin.badge.services.impl.ConfluenceUserSource;
import com.cybevik.confluence.plugin.badge.utils.BadgeUtils;
import com.cybevik.confluence.plugin.badge.utils.Convert;
import com.cybevik.confluence.plugin.badge.utils.UtilsMode;
import com.atlassian.annotations.security.XsrfProtectionExcluded;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;
import com.atlassian.sal.api.message.I18nResolver;

import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no per-request fields; every collaborator is final and set once in the constructor, so
 * requests share only these references.
 */
@Named
@Path("/users")
public class UserRest {

    private static final Logger logger = LoggerFactory.getLogger(UserRest.class);

    @ConfluenceImport
    private final UserAccessor userAccessor;
    @ConfluenceImport
    private final PermissionManager permissionManager;
    @ConfluenceImport
    private final I18nResolver i18n;
    @ConfluenceImport
    private final LocaleManager localeManager;
    @ConfluenceImport
    private final SettingsManager settingsManager;
    private final LicenseManager licenseManager;
    private final BadgeService badgeService;
    private final UserService userService;
    private final NotificationService notificationService;
    /**
     * Built in the constructor from three of the injected collaborators rather than injected
     * itself; every name and key lookup in this class goes through it.
     */
    private final IConfluenceUserSource confluenceUserSource;

    @Inject
    public UserRest(final UserAccessor userAccessor,
                    final PermissionManager permissionManager,
                    final I18nResolver i18n,
                    final LocaleManager localeManager,
                    final SettingsManager settingsManager,
                    final LicenseManager licenseManager,
                    final BadgeService badgeService,
                    final UserService userService,
                    final NotificationService notificationService) {
        // Each collaborator is checked up front, so a missing dependency fails at construction
        // instead of as a NullPointerException during a request.
        if (userAccessor == null) {
            throw new IllegalArgumentException("userAccessor can't be null.");
        }
        if (permissionManager == null) {
            throw new IllegalArgumentException("permissionManager can't be null.");
        }
        if (i18n == null) {
            throw new IllegalArgumentException("i18n can't be null.");
        }
        if (localeManager == null) {
            throw new IllegalArgumentException("localeManager can't be null.");
        }
        if (settingsManager == null) {
            throw new IllegalArgumentException("settingsManager can't be null.");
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
        if (notificationService == null) {
            throw new IllegalArgumentException("notificationService can't be null.");
        }

        this.userAccessor = userAccessor;
        this.permissionManager = permissionManager;
        this.i18n = i18n;
        this.localeManager = localeManager;
        this.settingsManager = settingsManager;
        this.licenseManager = licenseManager;
        this.badgeService = badgeService;
        this.userService = userService;
        this.notificationService = notificationService;

        // Must come after the field assignments because it is built from those fields.
        this.confluenceUserSource = ConfluenceUserSource.get(this.userAccessor, this.settingsManager, this.userService);
    }

    /**
     * Returns true only when the request carries a non-empty remote user name that resolves to a
     * Confluence user with administrator permission. A null request, an empty name or an unknown
     * user is logged and counts as not admin.
     */
    private boolean checkAdmin(final HttpServletRequest request) {
        if (request == null) {
            logger.error("request is null.");
            return false;
        }
        String username = request.getRemoteUser();
        if (Convert.isEmpty(username)) {
            logger.error(String.format("userName is empty: '%s'.", username));
            return false;
        }

        final ConfluenceUser user = confluenceUserSource.getUserByName(username);
        if (user == null) {
            logger.error(String.format("can't find ConfluenceUser for userName: '%s'.", username));
            return false;
        }

        return permissionManager.isConfluenceAdministrator(user);
    }

    /**
     * Returns null when the caller may proceed, otherwise the finished error response, which
     * callers must return unchanged. The license is checked before the user, so an expired license
     * gives 403 even for a caller who is not an administrator.
     */
    private Response checkAccess(final HttpServletRequest request) {
        if (!licenseManager.checkLicense()) {
            logger.error("license has expired.");
            return Response.status(Response.Status.FORBIDDEN)
                .entity(new Message("Badges for Confluence license has expired. Please purchase a new license to continue using Badges for Confluence."))
                .build();
        }
        if (!checkAdmin(request)) {
            logger.error(String.format("Unauthorized User request: '%s'.", request.getRemoteUser()));
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }
        return null;
    }

    /**
     * A user exists when the user source resolves the name to a non-null user.
     */
    private boolean checkUserExists(final String username) {
        ConfluenceUser user = confluenceUserSource.getUserByName(username);
        return user != null;
    }

    /**
     * A badge exists when the badge service returns a record for the id.
     */
    private boolean checkBadgeExists(final String badgeId) {
        BadgeAO badgeAO = badgeService.get(badgeId);
        return badgeAO != null;
    }

    /**
     * Matching is case-sensitive: "add" gives ADD, "remove" gives REMOVE, and null or any other
     * text, such as "Add", gives NONE. Under NONE the sent count replaces the stored one.
     */
    private static CalcMode calcModeToEnum(final String calcMode) {
        if (calcMode == null) {
            return CalcMode.NONE;
        }

        if ("add".equals(calcMode)) {
            return CalcMode.ADD;
        } else if ("remove".equals(calcMode)) {
            return CalcMode.REMOVE;
        } else {
            return CalcMode.NONE;
        }
    }

    /**
     * Validates the given input
     * @param users the input
     * @param calcMode calculation mode
     * @param errors list of errors
     */
    private void validate(final List<User> users, final CalcMode calcMode, final List<ErrorMessage> errors) {
        // Errors are appended rather than returned early, so one call reports every problem in the
        // request.
        if (logger.isInfoEnabled()) {
            logger.info("validate start..");
        }

        // Running count per user key and badge id pair. List.of gives keys with value equality, so
        // a repeated pair finds its earlier entry. Example: stored 5, REMOVE 3 then REMOVE 4 goes
        // 5 to 2 to -2, and the second entry is rejected even though 5 minus 4 alone would pass.
        final Map<List<String>, Integer> counts = new HashMap<>();
        for (User user : users) {
            // In developer mode unknown users are not reported, but the new-count check further
            // down still runs only for users that resolve.
            if (!UtilsMode.isDeveloper() && !checkUserExists(user.getUsername())) {
                logger.error(String.format("user: '%s' not exists.", user.getUsername()));
                List<User> src = Stream.of(new User(user.getUsername())).collect(Collectors.toList());
                errors.add(
                    new ErrorMessage(Error.USER_NOT_FOUND).username(user.getUsername()).src(src));
            }

            // Badge checks run even when the user was unknown, so one entry can add several
            // errors.
            for (UserBadge badge : user.getBadges()) {
                if (!checkBadgeExists(badge.getId())) {
                    logger.error(String.format("badge: '%s' not exists.", badge.getId()));
                        List<User> src = Stream.of(new User(user.getUsername(), badge)).collect(Collectors.toList());
                        errors.add(
                            new ErrorMessage(Error.BADGE_NOT_FOUND).badgeId(badge.getId()).src(src));
                }

                // Counts of zero or below are rejected in every mode, so REMOVE takes a positive
                // amount to subtract.
                if (badge.getCount() < 1) {
                    logger.error(String.format("invalid count: %d.", badge.getCount()));
                    List<User> src = Stream.of(new User(user.getUsername(), badge)).collect(Collectors.toList());
                    errors.add(
                        new ErrorMessage(Error.COUNT_INVALID).count(badge.getCount()).src(src));
                }

                // A null time is allowed and later means the import time. A non-null time must be
                // text that Instant.parse accepts.
                if (badge.getTime() != null) {
                    try {
                        // The parsed value is discarded; only whether parsing throws matters here.
                        Instant.parse(badge.getTime()).toEpochMilli();
                    } catch (DateTimeParseException ex) {
                        logger.error(String.format("invalid time: '%s'.", badge.getTime()), ex);
                        List<User> src = Stream.of(new User(user.getUsername(), badge)).collect(Collectors.toList());
                        errors.add(
                            new ErrorMessage(Error.TIME_INVALID).time(badge.getTime()).src(src));
                    }
                }

                // The new count can only be checked for existing users
                if (checkUserExists(user.getUsername())) {
                    // The user key, not the name, is what userService counts are looked up by.
                    final String userKey = confluenceUserSource.getUserByName(user.getUsername()).getKey().getStringValue();
                    // This must compute newCount exactly as addUsersBadges does, or validation
                    // would pass counts that the import then stores. Example: stored 2 with REMOVE
                    // 5 gives -3 and is rejected. Each entry is checked against the count that the
                    // earlier entries of the same request leave, else the stored count.
                    int oldCount = counts.getOrDefault(List.of(userKey, badge.getId()), userService.getCount(userKey, badge.getId()));
                    int newCount;
                    switch (calcMode) {
                        case ADD:
                            newCount = oldCount + badge.getCount();
                            break;
                        case REMOVE:
                            newCount = oldCount - badge.getCount();
                            break;
                        default:
                            newCount = badge.getCount();
                            break;
                    }
                    // Recorded even when negative, so later entries for the same pair keep
                    // building on the running value.
                    counts.put(List.of(userKey, badge.getId()), newCount);
                    // Only negative results are errors; zero is allowed, for example a REMOVE of
                    // the whole stored count.
                    if (newCount < 0) {
                        logger.error(String.format("invalid new count: '%d'.", newCount));
                        List<User> src = Stream.of(new User(user.getUsername(), badge)).collect(Collectors.toList());
                        errors.add(
                            new ErrorMessage(Error.NEW_COUNT_INVALID).newCount(newCount).src(src));
                    }
                }
            }
        }

        if (logger.isInfoEnabled()) {
            logger.info("validate DONE.");
        }
    }

    /**
     * Add the given input to the database
     * @param users the input
     * @param errors list of errors
     * @param calcMode calculation mode
     * @param notification if a notification should be sent
     * @return the stored user badges
     */
    private List<User> addUsersBadges(final List<User> users, final List<ErrorMessage> errors, final CalcMode calcMode, final boolean notification) {
        List<User> result = new ArrayList<>();
        if (logger.isDebugEnabled()) {
            logger.debug("import user badges: start..");
        }

        // Validation writes to a local list, so errors reach the caller's list only on failure. In
        // that case nothing is stored and the returned list is empty.
        List<ErrorMessage> err = new ArrayList<>();
        validate(users, calcMode, err);
        if (0 < err.size()) {
            errors.addAll(err);
            return result;
        }

        // Taken once before the loop, so every entry without its own time gets the same timestamp.
        final long time = System.currentTimeMillis();
        for (User user : users) {
            for (UserBadge badge : user.getBadges()) {
                if (logger.isDebugEnabled()) {
                    logger.debug(String.format("import for userName: '%s', badge: '%s'.", user.getUsername(), badge.getId()));
                }

                // Precondition: the name resolves to a user, which validate checks unless in
                // developer mode.
                final String userKey = confluenceUserSource.getUserByName(user.getUsername()).getKey().getStringValue();
                BadgeAO badgeAO = badgeService.get(badge.getId());
                // validate has already rejected unknown badge ids, so this throws only if the
                // badge is missing at storage time.
                if (badgeAO == null) {
                    throw new NullPointerException(String.format("BadgeAO '%s'could not be found.", badge.getId()));
                }

                // Any non-null time has already passed validate's Instant.parse check.
                final long userTime = badge.getTime() != null
                    ? Instant.parse(badge.getTime()).toEpochMilli()
                    : time;
                // Read from storage for each entry. Example with a stored 7 and a sent 3: NONE
                // stores 3, ADD stores 10, REMOVE stores 4.
                final int oldCount = userService.getCount(userKey, badge.getId());
                int newCount;
                switch (calcMode) {
                    case ADD:
                        newCount = oldCount + badge.getCount();
                        break;
                    case REMOVE:
                        newCount = oldCount - badge.getCount();
                        break;
                    default:
                        newCount = badge.getCount();
                        break;
                }
                // The level comes from the final count, so it matches what is stored.
                final Level newLevel = BadgeUtils.calculateLevel(badgeAO, newCount);
                UserAO newUserAO = userService.add(userKey, badge.getId(), newCount, newLevel, userTime);

                // A notification goes out only when the caller asked for one and BadgeUtils
                // reports a level rise from oldCount to newCount.
                if (notification && BadgeUtils.checkLevelUp(badgeAO, oldCount, newCount)) {
                    notificationService.levelUp(userKey, badge.getId(), newLevel);
                }

                // Groups result entries by username, so a user who appears in several request
                // items gets one User holding all of that user's badges. The search is linear over
                // result.
                User userResult = result.stream().filter(o -> user.getUsername().equals(o.getUsername())).findAny()
                    .orElse(null);

                if (userResult == null) {
                    // The name is resolved back from the stored record's user key, not taken from
                    // the request.
                    userResult =
                        new User(confluenceUserSource.getUserByKey(newUserAO.getUserKey()).getName());
                    result.add(userResult);
                }

                // Reports the values as stored, so the returned count is the combined count, not
                // the sent one.
                userResult.getBadges().add(new UserBadge(newUserAO.getBadgeID(), newUserAO.getCount(), newUserAO.getTime()));
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("import user badges: DONE.");
        }

        return result;
    }

    /**
     * Imports a JSON list of users with badge counts. With report=true it returns what was stored;
     * otherwise it returns an empty 200. Absent boolean query parameters default to false.
     */
    @PUT
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    @XsrfProtectionExcluded
    public Response updateUserBadges(@QueryParam("report") final boolean report,
                                     @QueryParam("calcMode") final String calcMode,
                                     @QueryParam("notification") final boolean notification,
                                     @QueryParam("username") final String username,
                                     @QueryParam("badgeId") final String badgeId,
                                     final List<User> usersBadges,
                                     @Context HttpServletRequest request) {
        Response response = checkAccess(request);
        if (response != null) {
            return response;
        }

        // username and badgeId act as filters only on GET and DELETE; here they are rejected with
        // 400 instead of being ignored.
        if (username != null) {
            return Response.status(Response.Status.BAD_REQUEST)
                .entity(new ErrorMessage(Error.PARAMETER_UNSUPPORTED).parameter("username")).build();
        }

        if (badgeId != null) {
            return Response.status(Response.Status.BAD_REQUEST)
                .entity(new ErrorMessage(Error.PARAMETER_UNSUPPORTED).parameter("badgeId")).build();
        }

        if (logger.isInfoEnabled()) {
            logger.info("import user badges: start..");
        }

        final List<ErrorMessage> errors = new ArrayList<>();
        // Any error means nothing was stored, and the full error list goes back with 400.
        final List<User> result = addUsersBadges(usersBadges, errors, calcModeToEnum(calcMode), notification);
        if (!errors.isEmpty()) {
            return Response.status(Response.Status.BAD_REQUEST).entity(errors).build();
        }

        if (logger.isInfoEnabled()) {
            logger.info("import user badges: DONE.");
        }

        return report
            ? Response.ok().entity(result).build()
            : Response.ok().build();
    }

    /**
     * Dry run of the same validation an import with this calc mode would run; it stores nothing.
     * It answers 400 with every error, or 200 with a confirmation message.
     */
    @PUT
    @Path("/validate")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    @XsrfProtectionExcluded
    public Response validateUserBadges(@QueryParam("calcMode") final String calcMode,
                                       @QueryParam("username") final String username,
                                       @QueryParam("badgeId") final String badgeId,
                                       final List<User> usersBadges,
                                       @Context HttpServletRequest request) {
        Response response = checkAccess(request);
        if (response != null) {
            return response;
        }

        if (username != null) {
            return Response.status(Response.Status.BAD_REQUEST)
                .entity(new ErrorMessage(Error.PARAMETER_UNSUPPORTED).parameter("username")).build();
        }

        if (badgeId != null) {
            return Response.status(Response.Status.BAD_REQUEST)
                .entity(new ErrorMessage(Error.PARAMETER_UNSUPPORTED).parameter("badgeId")).build();
        }

        if (logger.isInfoEnabled()) {
            logger.info("validation of import user badges: start..");
        }

        final List<ErrorMessage> errors = new ArrayList<>();
        validate(usersBadges, calcModeToEnum(calcMode), errors);
        if (!errors.isEmpty()) {
            return Response.status(Response.Status.BAD_REQUEST).entity(errors).build();
        }

        if (logger.isInfoEnabled()) {
            logger.info("validation of import user badges: DONE.");
        }

        return Response.ok().entity(new Message("Data is valid.")).build();
    }

    /**
     * Exports stored counts filtered by the optional username and badgeId. Both filters give at
     * most one record, one filter gives all records for that user or badge, and neither gives
     * everything. A filter naming an unknown user or badge gives 404 rather than an empty list.
     */
    @GET
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    @XsrfProtectionExcluded
    public Response getUserBadges(@QueryParam("username") final String username,
                                  @QueryParam("badgeId") final String badgeId,
                                  @Context HttpServletRequest request) {
        Response response = checkAccess(request);
        if (response != null) {
            return response;
        }

        if (logger.isInfoEnabled()) {
            logger.info("export user badges: start..");
        }

        List<UserAO> userAOList = new ArrayList<>();
        if (username != null) {
            if (!checkUserExists(username)) {
                return Response.status(Response.Status.NOT_FOUND)
                    .entity(new ErrorMessage(Error.USER_NOT_FOUND).username(username)).build();
            }
            if (badgeId != null) {
                if (!checkBadgeExists(badgeId)) {
                    return Response.status(Response.Status.NOT_FOUND)
                        .entity(new ErrorMessage(Error.BADGE_NOT_FOUND).badgeId(badgeId)).build();
                }

                final UserAO userAO = userService.find(confluenceUserSource.getUserByName(username).getKey().getStringValue(), badgeId);
                // A known user without this badge yields an empty list, not 404.
                if (userAO != null) {
                    userAOList.add(userAO);
                }
            } else {
                userAOList = userService.allByUser(confluenceUserSource.getUserByName(username).getKey().getStringValue());
            }
        } else if (badgeId != null) {
            if (!checkBadgeExists(badgeId)) {
                return Response.status(Response.Status.NOT_FOUND)
                    .entity(new ErrorMessage(Error.BADGE_NOT_FOUND).badgeId(badgeId)).build();
            }
            userAOList = userService.allByBadge(badgeId);
        } else {
            userAOList = userService.all();
        }

        List<User> userList = new ArrayList<>();
        for (UserAO userAO : userAOList) {
            final String userKey = userAO.getUserKey();
            final ConfluenceUser confluenceUser = confluenceUserSource.getUserByKey(userKey);
            // When a stored key no longer resolves to a user, the raw key is reported in place of
            // a name.
            final String usernameTemp = confluenceUser != null
                ? confluenceUser.getName()
                : userKey;
            // Groups records into one User per reported name, keeping the storage order of badges.
            User user = userList.stream().filter(o -> usernameTemp.equals(o.getUsername())).findAny()
                .orElse(null);
            if (user == null) {
                user = new User(usernameTemp);
                userList.add(user);
            }
            user.getBadges().add(new UserBadge(userAO.getBadgeID(), userAO.getCount(), userAO.getTime()));
        }

        if (logger.isInfoEnabled()) {
            logger.info("export user badges: DONE.");
        }

        return Response.ok(userList).build();
    }

    /**
     * Deletes with the same filter rules and 404 cases as the export.
     */
    @DELETE
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    @XsrfProtectionExcluded
    public Response deleteUserBadges(@QueryParam("username") final String username,
                                     @QueryParam("badgeId") final String badgeId,
                                     @Context HttpServletRequest request) {
        Response response = checkAccess(request);
        if (response != null) {
            return response;
        }

        if (logger.isInfoEnabled()) {
            logger.info("delete user badges: start..");
        }

        // Stays null for user-scoped deletes, which answer with an empty 200. Badge-wide and full
        // deletes return a localized message.
        Message message = null;
        if (username != null) {
            if (!checkUserExists(username)) {
                return Response.status(Response.Status.NOT_FOUND)
                    .entity(new ErrorMessage(Error.USER_NOT_FOUND).username(username)).build();
            }
            if (badgeId != null) {
                if (!checkBadgeExists(badgeId)) {
                    return Response.status(Response.Status.NOT_FOUND)
                        .entity(new ErrorMessage(Error.BADGE_NOT_FOUND).badgeId(badgeId)).build();
                }
                userService.deleteUserBadge(confluenceUserSource.getUserByName(username).getKey().getStringValue(), badgeId);
            } else {
                userService.deleteUser(confluenceUserSource.getUserByName(username).getKey().getStringValue());
            }
        } else if (badgeId != null) {
            if (!checkBadgeExists(badgeId)) {
                return Response.status(Response.Status.NOT_FOUND)
                    .entity(new ErrorMessage(Error.BADGE_NOT_FOUND).badgeId(badgeId)).build();
            }
            userService.deleteBadge(badgeId);

            // The badge name is localized for the calling administrator's locale, found by
            // resolving the remote user again.
            final String badgeName = badgeService.getName(badgeId, localeManager.getLocale(confluenceUserSource.getUserByName(request.getRemoteUser())));
            message = new Message(i18n.getText("badges.remove.badge", badgeName));
        } else {
            userService.deleteAll();

            message = new Message(i18n.getText("badges.remove.all.badges"));
        }

        if (logger.isInfoEnabled()) {
            logger.info("delete user badges: DONE.");
        }

        return message == null
            ? Response.ok().build()
            : Response.ok(message).build();
    }
}
