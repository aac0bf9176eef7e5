package com.cybevik.confluence.plugin.badge.services;

import com.cybevik.confluence.plugin.badge.activeobjects.BadgeAO;
import com.cybevik.confluence.plugin.badge.activeobjects.UserAO;
import com.cybevik.confluence.plugin.badge.enums.Level;
import com.cybevik.confluence.plugin.badge.services.impl.ConfluenceUserSource;
import com.cybevik.confluence.plugin.badge.utils.BadgeUtils;
import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import net.java.ao.DBParam;
import net.java.ao.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Service for user.
 *
 */
@Scanned
@Named
public class UserServiceImpl implements UserService {

    private static final Logger logger = LoggerFactory.getLogger(UserServiceImpl.class);

    private BadgeService                 badgeService;

    @ConfluenceImport
    private final UserAccessor           userAccessor;

    @ComponentImport
    private final ActiveObjects          ao;

    @ConfluenceImport
    private final SettingsManager        settingsManager;

    private final IConfluenceUserSource   confluenceUserSource;

    /**
     * Constructor
     *
     * @param userAccessor userAccessor
     * @param ao ao
     * @param settingsManager settingsManager
     */
    @Inject
    public UserServiceImpl(
            final UserAccessor userAccessor,
            final ActiveObjects ao,
            final SettingsManager settingsManager
    ) {
        this.userAccessor = userAccessor;
        this.ao = ao;
        this.settingsManager = settingsManager;

        // This instance is passed in as the user service of the user source.
        this.confluenceUserSource = ConfluenceUserSource.get(this.userAccessor, this.settingsManager, this);
    }

    /**
     * set badge service.
     *
     * @param badgeService badgeService
     */
    @Autowired public void setBadgeService(final BadgeService badgeService) {
        this.badgeService = badgeService;
    }

    /**
     * recalculate levels for all users.
     *
     * @param badgeID badgeID
     * @param newBadgeAO new badge definition
     */
    @Override public void recalculateLevels(final String badgeID, final BadgeAO newBadgeAO) {
        // Only the level is recomputed from the stored count under the new definition. Count and
        // time stay unchanged.
        for (UserAO userBadge : allByBadge(badgeID)) {
            userBadge.setLevel(BadgeUtils.calculateLevel(newBadgeAO, userBadge.getCount()));
            userBadge.save();
        }
    }

    /**
     * increment counter. level will not be modified.
     *
     * @param userKey userKey
     * @param badgeID badgeID
     */
    @Override public void increment(final String userKey, final String badgeID) {
        final UserAO userAO = find(userKey, badgeID);
        if (userAO != null) {
            userAO.setCount(1 + userAO.getCount());
            userAO.save();
        } else {
            // A first increment creates the entry with count 1 and level NONE.
            add(userKey, badgeID, 1, Level.NONE);
        }
    }

    /**
     * raise level. counter will not be modified.
     *
     * @param userKey userKey
     * @param badgeID badgeID
     * @return new level or null
     */
    @Override public Level levelUp(final String userKey, final String badgeID) {
        final UserAO userAO = find(userKey, badgeID);
        if (userAO == null) {
            return null;
        }

        switch (userAO.getLevel()) {
            case NONE:
                userAO.setLevel(Level.BRONZE);
                break;
            case BRONZE:
                userAO.setLevel(Level.SILVER);
                break;
            case SILVER:
                userAO.setLevel(Level.GOLD);
                break;
            // GOLD and any other level stay unchanged, but the time is still refreshed and saved.
            default:
                break;
        }

        userAO.setTime(System.currentTimeMillis());

        userAO.save();

        return userAO.getLevel();
    }

    /**
     * add new entry
     *
     * @param userKey userKey
     * @param badgeID badgeID
     * @param count count
     * @param level level
     * @return new entry
     */
    @Override public UserAO add(final String userKey, final String badgeID, final int count, final Level level) {
        return add(userKey, badgeID, count, level, System.currentTimeMillis());
    }

    /**
     * add new entry. an existing entry will be updated instead.
     *
     * @param userKey userKey
     * @param badgeID badgeID
     * @param count count
     * @param level level
     * @param time time
     * @return new entry
     */
    @Override public UserAO add(final String userKey, final String badgeID, final int count, final Level level, final long time) {
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("add user badge: userKey: '%s', badgeID: '%s', count: %d, level: %s, time: %d.",
                    userKey, badgeID, count, level, time));
        }

        // Existing entries go through update, so this path never creates a second entry for the
        // same user and badge. In that case a count of 0 deletes the entry.
        if (find(userKey, badgeID) != null) {
            return update(userKey, badgeID, count, level, time);
        }

        return ao.create(UserAO.class,
                new DBParam("USER_KEY", userKey),
                new DBParam("BADGE_ID", badgeID),
                new DBParam("COUNT", count),
                new DBParam("LEVEL", level),
                new DBParam("TIME", time)
        );

    }

    /**
     * update entry. if count is zero, entry will be deleted.
     *
     * @param userKey userKey
     * @param badgeID badgeID
     * @param count count
     * @param level level
     * @return updated entry or null
     */
    @Override public UserAO update(final String userKey, final String badgeID, final int count, final Level level) {
        return update(userKey, badgeID, count, level, System.currentTimeMillis());
    }

    /**
     * update entry. if count is zero, entry will be deleted.
     *
     * @param userKey userKey
     * @param badgeID badgeID
     * @param count count
     * @param level level
     * @param time time
     * @return updated entry or null
     */
    @Override public UserAO update(final String userKey, final String badgeID, final int count, final Level level, final long time) {
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("update user badge: userKey: '%s', badgeID: '%s', count: %d, level: %s, time: %d.",
                    userKey, badgeID, count, level, time));
        }

        final UserAO userAO = find(userKey, badgeID);
        if (userAO == null) {
            if (logger.isDebugEnabled()) {
                logger.debug(String.format("can't find user by userKey: '%s', stop update.", userKey));
            }

            return null;
        }

        // The deleted entry is returned, not null, so callers cannot tell deletion from an update
        // by checking for null.
        if (count == 0) {
            deleteUserBadge(userKey, badgeID);
            return userAO;
        }

        userAO.setCount(count);
        userAO.setLevel(level);
        userAO.setTime(time);
        userAO.save();

        return userAO;
    }

    /**
     * find entries by its key.
     *
     * @param userKey userKey
     * @param badgeID badgeID
     * @return entry or null
     */
    @Override public UserAO find(final String userKey, final String badgeID) {
        final Query query = Query.select()
                                 .where("USER_KEY = ? AND BADGE_ID = ?", userKey, badgeID)
                                 .limit(1);

        final UserAO[] userAOs = ao.find(UserAO.class, query);

        // If several entries match, the first one found is returned.
        return (userAOs.length > 0) ? userAOs[0]: null;
    }

    /**
     * get count from an entry.
     *
     * @param userKey userKey
     * @param badgeID badgeID
     * @return count from an entry
     */
    @Override public int getCount(final String userKey, final String badgeID) {
        final UserAO userAO = find(userKey, badgeID);
        return (userAO != null) ? userAO.getCount(): 0;
    }

    /**
     * delete all entries.
     */
    @Override public void deleteAll() {
        // This matches every entry whose count is 0 or more.
        ao.deleteWithSQL(UserAO.class, "COUNT >= 0");
    }

    /**
     * delete all entries by badge .
     *
     * @param badgeID badgeID
     */
    @Override public void deleteBadge(final String badgeID) {
        ao.deleteWithSQL(UserAO.class, "BADGE_ID = ?", badgeID);
    }

    /**
     * delete all entries by userKey.
     *
     * @param userKey userKey
     */
    @Override public void deleteUser(final String userKey) {
        ao.deleteWithSQL(UserAO.class, "USER_KEY = ?", userKey);
    }

    /**
     * delete all entries by userKey and badgeID.
     *
     * @param userKey userKey
     * @param badgeID badgeID
     */
    @Override public void deleteUserBadge(final String userKey, final String badgeID) {
        ao.deleteWithSQL(UserAO.class, "USER_KEY = ? AND BADGE_ID = ?", userKey, badgeID);
    }

    /**
     * get all entries.
     *
     * @return all entries
     */
    @Override public List<UserAO> all() {
        // The limit is users times badges plus 100000 spare rows. For example, 50 users and 4
        // badges give 100200.
        final int limit = confluenceUserSource.getAll().size() * badgeService.all().size() + 100000;

        final Query query = Query.select().limit(limit);

        return new ArrayList<>(Arrays.asList(ao.find(UserAO.class, query)));
    }

    /**
     * get all entries up to limit.
     *
     * @param limit limit
     * @return all entries
     */
    @Override public List<UserAO> all(final int limit) {
        final Query query = Query.select().limit(limit);

        return new ArrayList<>(Arrays.asList(ao.find(UserAO.class, query)));
    }

    /**
     * get all entries for user.
     *
     * @param userKey userKey
     * @return all entries for user
     */
    @Override public List<UserAO> allByUser(final String userKey) {
        // The limit of one row per badge assumes at most one entry per user and badge, which add()
        // keeps.
        final int limit = badgeService.all().size();

        final Query query = Query.select()
                                .where("USER_KEY = ?", userKey)
                                .limit(limit);

        final UserAO[] userAOs = ao.find(UserAO.class, query);

        final List<UserAO> result = new ArrayList<>(Arrays.asList(userAOs));
        // Sorting by the Level enum's declaration order and then reversing puts the last declared
        // level first.
        Collections.sort(result, Comparator.comparing(UserAO::getLevel));
        Collections.reverse(result);

        return result;
    }

    /**
     * get all entries by badge.
     *
     * @param badgeID badgeID
     * @return all entries by badge
     */
    @Override public List<UserAO> allByBadge(final String badgeID) {
        // The limit of one row per known user assumes at most one entry per user for a badge.
        final int limit = confluenceUserSource.getAll().size();

        final Query query = Query.select()
                .where("BADGE_ID = ?", badgeID)
                .limit(limit);

        final UserAO[] userAOs = ao.find(UserAO.class, query);

        final List<UserAO> result = new ArrayList<>(Arrays.asList(userAOs));
        // Entries are sorted by count, ascending.
        Collections.sort(result, Comparator.comparing(UserAO::getCount));

        return result;
    }

    /**
     * get recent entries for user.
     *
     * @param userKey userKey
     * @param limit limit
     * @return recent entries for user
     */
    @Override public List<UserAO> recentByUser(final String userKey, final int limit) {
        final List<UserAO> result = allByUser(userKey);

        // Entries are sorted newest first by time.
        Collections.sort(result, Comparator.comparing(UserAO::getTime));
        Collections.reverse(result);

        if (result.size() <= limit) {
            return result;
        }

        // The result is a subList view of the sorted list, and a negative limit makes subList
        // throw.
        return result.subList(0, limit);
    }
}
