package com.cybevik.confluence.plugin.badge.services;

import com.cybevik.confluence.plugin.badge.activeobjects.BadgeAO;
import com.cybevik.confluence.plugin.badge.activeobjects.UserAO;
import com.cybevik.confluence.plugin.badge.enums.Level;
import com.atlassian.activeobjects.tx.Transactional;

import java.util.List;

/**
 * user service definition.
 *
 */
@Transactional
public interface UserService {

    /**
     * recalculate levels for all users.
     *
     * @param badgeID badgeID
     * @param newBadgeAO new badge definition
     */
    void recalculateLevels(final String badgeID, final BadgeAO newBadgeAO);

    /**
     * increment counter. level will not be modified.
     *
     * @param userKey userKey
     * @param badgeID badgeID
     */
    void increment(final String userKey, final String badgeID);

    /**
     * raise level. counter will not be modified.
     *
     * @param userKey userKey
     * @param badgeID badgeID
     * @return new level or null
     */
    Level levelUp(final String userKey, final String badgeID);

    /**
     * add new entry
     *
     * @param userKey userKey
     * @param badgeID badgeID
     * @param count count
     * @param level level
     * @return new entry
     */
    UserAO add(final String userKey, final String badgeID, final int count, final Level level);

    /**
     * add new entry
     *
     * @param userKey userKey
     * @param badgeID badgeID
     * @param count count
     * @param level level
     * @param time time
     * @return new entry
     */
    UserAO add(final String userKey, final String badgeID, final int count, final Level level, final long time);

    /**
     * update entry. if count is zero, entry will be deleted.
     *
     * @param userKey userKey
     * @param badgeID badgeID
     * @param count count
     * @param level level
     * @return updated entry or null
     */
    UserAO update(final String userKey, final String badgeID, final int count, final Level level);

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
    UserAO update(final String userKey, final String badgeID, final int count, final Level level, final long time);

    /**
     * find entries by its key.
     *
     * @param userKey userKey
     * @param badgeID badgeID
     * @return entry or null
     */
    UserAO find(final String userKey, final String badgeID);

    /**
     * get count from an entry.
     *
     * @param userKey userKey
     * @param badgeID badgeID
     * @return count from an entry
     */
    int getCount(final String userKey, final String badgeID);

    /**
     * delete all entries.
     */
    void deleteAll();

    /**
     * delete all entries by badge .
     *
     * @param badgeID badgeID
     */
    void deleteBadge(final String badgeID);

    /**
     * delete all entries by userKey.
     *
     * @param userKey userKey
     */
    void deleteUser(final String userKey);

    /**
     * delete all entries by userKey and badgeID.
     *
     * @param userKey userKey
     * @param badgeID badgeID
     */
    void deleteUserBadge(final String userKey, final String badgeID);

    /**
     * get all entries.
     *
     * @return all entries
     */
    List<UserAO> all();

    /**
     * get all entries up to limit.
     *
     * @param limit limit
     * @return all entries
     */
    List<UserAO> all(final int limit);

    /**
     * get all entries for user.
     *
     * @param userKey userKey
     * @return all entries for user
     */
    List<UserAO> allByUser(final String userKey);

    /**
     * get all entries by badge.
     *
     * @param badgeID badgeID
     * @return all entries by badge
     */
    List<UserAO> allByBadge(final String badgeID);

    /**
     * get recent entries for user.
     *
     * @param userKey userKey
     * @param limit limit
     * @return recent entries for user
     */
    List<UserAO> recentByUser(final String userKey, final int limit);
}
