package com.cybevik.confluence.plugin.badge.services;

import com.cybevik.confluence.plugin.badge.activeobjects.BadgeAO;
import com.cybevik.confluence.plugin.badge.activeobjects.RankingAO;
import com.cybevik.confluence.plugin.badge.activeobjects.UserAO;
import com.cybevik.confluence.plugin.badge.objects.dto.RankingRow;
import com.cybevik.confluence.plugin.badge.services.impl.ConfluenceUserSource;
import com.cybevik.confluence.plugin.badge.utils.BadgeUtils;
import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import net.java.ao.DBParam;
import net.java.ao.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ranking service class.
 */
@Named
public class RankingServiceImpl implements RankingService {

    /**
     * Debug calls below are guarded so that String.format runs only when debug logging is on.
     */
    private static final Logger logger = LoggerFactory.getLogger(RankingServiceImpl.class);

    private final IConfluenceUserSource   confluenceUserSource;

    private final UserService            userService;

    @ConfluenceImport
    private final UserAccessor           userAccessor;

    @ConfluenceImport
    private final ActiveObjects          ao;

    @ConfluenceImport
    private final SettingsManager        settingsManager;

    /**
     * Constructor
     *
     * @param userService userService
     * @param userAccessor userAccessor
     * @param ao ao
     * @param settingsManager settingsManager
     */
    @Inject
    public RankingServiceImpl(
            final UserService userService,
            final UserAccessor userAccessor,
            final ActiveObjects ao,
            final SettingsManager settingsManager
    ) {
        // All four collaborators are required, and the user source built from them at the end of
        // the constructor depends on each one.
        if (userService == null) {
            throw new IllegalArgumentException("userService can't be null.");
        }
        if (userAccessor == null) {
            throw new IllegalArgumentException("userAccessor can't be null.");
        }
        if (ao == null) {
            throw new IllegalArgumentException("ao can't be null.");
        }
        if (settingsManager == null) {
            throw new IllegalArgumentException("settingsManager can't be null.");
        }

        this.userService = userService;
        this.userAccessor = userAccessor;
        this.ao = ao;
        this.settingsManager = settingsManager;

        this.confluenceUserSource = ConfluenceUserSource.get(this.userAccessor, this.settingsManager, this.userService);
    }

    /**
     * calculate elements for ranking.
     *
     * @param badgeAO badge definition
     * @param userAO user badges
     * @param row row to modify
     */
    private static void calculatePoints(final BadgeAO badgeAO, final UserAO userAO, final RankingRow row) {
        // badge counts by level
        switch (userAO.getLevel()) {
        case BRONZE:
            row.incrementBronzeBadges();
            break;
        case SILVER:
            row.incrementSilverBadges();
            break;
        case GOLD:
            // Gold adds the count divided by the gold threshold, using integer division, instead
            // of one. For example, count 25 with threshold 10 adds 2 gold badges.
            row.setGoldBadges(row.getGoldBadges() + userAO.getCount() / badgeAO.getThresholdGold());
            break;
        default:
            logger.error(String.format("unknown level: '%s'.", userAO.getLevel()));
            break;
        }

        // points
        row.setPoints(BadgeUtils.calculatePoints(row.getBronzeBadges(),
                row.getSilverBadges(), row.getGoldBadges())
        );
    }

    /**
     * calculate ranking. rows with equal points share a rank.
     *
     * @param rows ranking to modify
     * @param allUsers map of all known confluence users
     */
    private static void calculateRank(final List<RankingRow> rows, final Map<String, ConfluenceUser> allUsers) {
        if (logger.isDebugEnabled()) {
            logger.debug("calculateRank(): start..");
        }

        int rank = 1;
        // A value of -1 marks that no row has been seen yet, so the first row keeps rank 1.
        int prePoints = -1;
        for (RankingRow row : rows) {
            if (prePoints == row.getPoints()) {
                row.setRank(rank);
                prePoints = row.getPoints();
            } else if (prePoints == -1) {
                row.setRank(rank);
                prePoints = row.getPoints();
            } else {
                rank++;
                row.setRank(rank);
                prePoints = row.getPoints();
            }

            row.calculateTotal();

            // After this loop, allUsers holds only users without a ranked row, which is what
            // appendUsersWithoutBadges expects.
            allUsers.remove(row.getKey());
        }

        if (logger.isDebugEnabled()) {
            logger.debug("calculateRank(): DONE.");
        }
    }

    /**
     * add ranking.
     *
     * @param page page
     * @param userKey user key
     * @param userName user name
     * @param userFullName user full name
     * @param userProfilePicture user profile picture
     * @param rank rank
     * @param bronzeBadges badges count
     * @param silverBadges badges count
     * @param goldBadges badges count
     * @param total total badges count
     * @param points points as rank calculation element
     * @return ranking active object
     */
    private RankingAO add(
            final int page,
            final String userKey,
            final String userName,
            final String userFullName,
            final String userProfilePicture,
            final int rank,
            final int bronzeBadges,
            final int silverBadges,
            final int goldBadges,
            final int total,
            final int points
    ) {
        return ao.create(RankingAO.class,
            new DBParam("PAGE", page),
            new DBParam("USER_KEY", userKey),
            new DBParam("USER_NAME", userName),
            new DBParam("USER_FULL_NAME", userFullName),
            new DBParam("USER_PROFILE_PICTURE", userProfilePicture),
            new DBParam("RANK", rank),
            new DBParam("BRONZE_BADGES", bronzeBadges),
            new DBParam("SILVER_BADGES", silverBadges),
            new DBParam("GOLD_BADGES", goldBadges),
            new DBParam("TOTAL", total),
            new DBParam("POINTS", points)
       );
    }

    /**
     * add ranking.
     *
     * @param rankingRow ranking row
     * @return ranking active object
     */
    private RankingAO add(final RankingRow rankingRow) {
        return add(
                rankingRow.getPage(),
                rankingRow.getKey(),
                rankingRow.getUsername(),
                rankingRow.getUserFullName(),
                rankingRow.getUserProfilePicture(),
                rankingRow.getRank(),
                rankingRow.getBronzeBadges(),
                rankingRow.getSilverBadges(),
                rankingRow.getGoldBadges(),
                rankingRow.getTotal(),
                rankingRow.getPoints()
        );
    }

    /**
     * delete all ranking.
     */
    private void deleteRanking() {
        if (logger.isDebugEnabled()) {
            logger.debug("delete ranking: start..");
        }

        // Every row gets a page of 0 or more from applyPaging, so this condition matches all saved
        // ranking rows.
        ao.deleteWithSQL(RankingAO.class, "PAGE > -1 ");

        if (logger.isDebugEnabled()) {
            logger.debug("delete ranking: DONE.");
        }
    }

    /**
     * save ranking.
     *
     * @param rows ranking
     */
    @Override public void saveRanking(final List<RankingRow> rows) {
        if (logger.isDebugEnabled()) {
            logger.debug("save ranking: start..");
        }

        deleteRanking();
        for (RankingRow row : rows) {
            add(row);
        }

        if (logger.isDebugEnabled()) {
            logger.debug(String.format("save ranking: DONE. wrote %d entries.", rows.size()));
        }
    }

    /**
     * get ranking.
     *
     * @return ranking
     */
    @Override public List<RankingAO> getRanking() {
        // The limit is the number of known users plus 10000 spare rows.
        final int limit = confluenceUserSource.getAll().size() + 10000;

        final Query query = Query.select().limit(limit);

        final List<RankingAO> result = new ArrayList<>(Arrays.asList(ao.find(RankingAO.class, query)));
        result.sort(Comparator.comparing(RankingAO::getRank));

        return result;
    }

    /**
     * get ranking for requested page.
     *
     * @param page requested page number
     * @return ranking for requested page
     */
    @Override public List<RankingAO> getRankingByPage(final int page) {
        // At most one page of rows is returned.
        final Query query = Query.select()
                                 .where("PAGE = ?", page)
                                 .limit(PAGING);

        final List<RankingAO> result = new ArrayList<>(Arrays.asList(ao.find(RankingAO.class, query)));
        // Rows with equal rank keep the order the query returned them in.
        result.sort(Comparator.comparing(RankingAO::getRank));

        return result;
    }

    /**
     * get ranking for requested user.
     *
     * @param userKey requested user key
     * @return ranking for the page of the requested user
     */
    @Override public List<RankingAO> getRankingByUserKey(final String userKey) {
        final Query query = Query.select()
                                .where("USER_KEY = ?", userKey)
                                .limit(1);

        final RankingAO[] rankingAOs = ao.find(RankingAO.class, query);

        // If several rows carry the key, the first one found is used.
        final RankingAO rankingAO = (rankingAOs.length > 0) ? rankingAOs[0]: null;

        // An empty list means the user has no saved ranking row.
        return (rankingAO == null) ? new ArrayList<>(): getRankingByPage(rankingAO.getPage());
    }

    /**
     * get ranking for requested user.
     *
     * @param username requested user name
     * @return ranking for the page of the requested user
     */
    @Override public List<RankingAO> getRankingByUsername(final String username) {
        final ConfluenceUser user = confluenceUserSource.getUserByName(username);

        // An empty list is returned when the user source knows no user by that name.
        return (user == null) ? new ArrayList<>(): getRankingByUserKey(user.getKey().getStringValue());
    }

    /**
     * get rank for requested user.
     *
     * @param userKey  requested user key
     * @return rank
     */
    @Override public int getRank(final String userKey) {
        final Query query = Query.select()
                .where("USER_KEY = ?", userKey)
                .limit(1);

        final RankingAO[] rankingAOs = ao.find(RankingAO.class, query);

        // Saved ranks start at 1, so 0 means the user has no saved ranking row.
        return (rankingAOs.length > 0) ? rankingAOs[0].getRank(): 0;
    }

    /**
     * calculate ranking.
     *
     * @param allUsers map of all known confluence users
     * @param userAOs list of all user badges
     * @param badgeAOs map of badge definitions
     * @param paging paging
     * @return ranking
     */
    @Override
    public List<RankingRow> calculateRanking(
            final Map<String, ConfluenceUser> allUsers,
            final List<UserAO> userAOs,
            final Map<String, BadgeAO> badgeAOs,
            final int paging
    ) {
        if (logger.isDebugEnabled()) {
            logger.debug("calculate ranking: start..");
        }

        // The order of these steps matters. Rank needs the sorted rows. Appending needs the users
        // that remain in the map and the last rank. Paging runs last so that appended users also
        // get a page.
        final List<RankingRow> rows = getRanking(allUsers, userAOs, badgeAOs);
        calculateRank(rows, allUsers);
        appendUsersWithoutBadges(allUsers, rows);
        applyPaging(rows, paging);

        if (logger.isDebugEnabled()) {
            logger.debug("calculate ranking: DONE.");
        }

        return rows;
    }

    /**
     * create sorted ranking.
     *
     * @param users map of all known confluence users
     * @param userAOs list of all user badges
     * @param badgeAOs map of badge definitions
     * @return ranking
     */
    private List<RankingRow> getRanking(
            final Map<String, ConfluenceUser> users,
            final List<UserAO> userAOs,
            final Map<String, BadgeAO> badgeAOs
    ) {
        if (logger.isDebugEnabled()) {
            logger.debug("getRanking(): start..");
        }

        final Map<String, RankingRow> rows = createRanking(users, userAOs, badgeAOs);

        final List<RankingRow> result = new ArrayList<>(rows.values());

        // Only points decide the rank. The badge tie-breakers only order rows that end up sharing
        // a rank.
        Collections.sort(result, Comparator
                // high points
                .comparing(RankingRow::getPoints, Comparator.reverseOrder())
                // more gold
                .thenComparing(Comparator.comparingInt(RankingRow::getGoldBadges).reversed())
                // more silver
                .thenComparing(Comparator.comparingInt(RankingRow::getSilverBadges).reversed())
                // more bronze.
                .thenComparing(Comparator.comparingInt(RankingRow::getBronzeBadges).reversed())
        );

        if (logger.isDebugEnabled()) {
            logger.debug("getRanking(): DONE.");
        }

        return result;
    }

    /**
     * append users without badges to ranking.
     *
     * @param users remaining user with no badges
     * @param ranking ranking
     */
    private void appendUsersWithoutBadges(final Map<String, ConfluenceUser> users, final List<RankingRow> ranking) {
        if (logger.isDebugEnabled()) {
            logger.debug("appendUsersWithoutBadges(): start..");
        }

        final int lastRank = ranking.isEmpty() ? 1: ranking.get(ranking.size() - 1).getRank() + 1;

        final List<ConfluenceUser> usersList = new ArrayList<>(users.values());
        usersList.sort(Comparator.comparing(User::getFullName));

        final Map<String, RankingRow> rankingMap = ranking.stream().collect(
                Collectors.toMap(RankingRow::getKey, rankingRow -> rankingRow));

        for (ConfluenceUser user : usersList) {
            // Users that already have a row are skipped, in case the map still holds them.
            if (rankingMap.containsKey(user.getKey().getStringValue())) {
                continue;
            }

            final RankingRow row = createRankingRow(user);
            row.setRank(lastRank);
            ranking.add(row);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("appendUsersWithoutBadges(): DONE.");
        }
    }

    /**
     * apply paging to ranking.
     *
     * @param rows users ranking to modify
     * @param paging paging
     */
    private static void applyPaging(final List<RankingRow> rows, final int paging) {
        if (logger.isDebugEnabled()) {
            logger.debug("applyPaging(): start..");
        }

        if (paging < 1) {
            throw new IllegalArgumentException("paging must be greater or equal to 1.");
        }

        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).setPage(i / paging);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("applyPaging(): DONE.");
        }
    }

    /**
     * create ranking.
     *
     * @param users map of all known confluence users
     * @param userAOs list of all user badges
     * @param badgeAOs map of badge definitions
     * @return ranking rows by user key
     */
    private Map<String, RankingRow> createRanking(
            final Map<String, ConfluenceUser> users,
            final List<UserAO> userAOs,
            final Map<String, BadgeAO> badgeAOs
    ) {
        if (logger.isDebugEnabled()) {
            logger.debug("createRanking(): start..");
        }

        // Entries for users missing from the users map, and entries of disabled badges, are
        // skipped. A user whose badges are all disabled gets no row here.
        final Map<String, RankingRow> result = new HashMap<>();
        for (UserAO userAO : userAOs) {
            final String userKey = userAO.getUserKey();
            if (!users.containsKey(userKey)) {
                if (logger.isDebugEnabled()) {
                    logger.debug(String.format("User with key '%s' not in users map -> continue work.", userKey));
                }

                continue;
            }

            // Every badge ID found on a user entry must be present in badgeAOs.
            final BadgeAO badgeAO = badgeAOs.get(userAO.getBadgeID());
            if (!badgeAO.getEnabled()) {
                if (logger.isDebugEnabled()) {
                    logger.debug(String.format("Badge '%s' not enabled -> continue work.", badgeAO.getID()));
                }

                continue;
            }

            RankingRow row = result.get(userAO.getUserKey());
            if (row == null) {
                row = createRankingRow(users.get(userAO.getUserKey()));
                result.put(userAO.getUserKey(), row);
            }

            calculatePoints(badgeAO, userAO, row);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("createRanking(): DONE.");
        }

        return result;
    }

    /**
     * create ranking row.
     *
     * @param confluenceUser confluenceUser
     * @return ranking row
     */
    private RankingRow createRankingRow(final ConfluenceUser confluenceUser) {
        return new RankingRow(
                confluenceUser.getKey().getStringValue(),
                confluenceUser.getName(),
                confluenceUser.getFullName(),
                confluenceUserSource.getProfilePictureInfo(confluenceUser)
        );
    }
}
