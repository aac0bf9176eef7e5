/*
 * Active Objects entity for one row of the precomputed ranking table. It holds the user's key,
 * name, full name and picture, rank, bronze, silver and gold badge counts, total and points.
 * ViewUserRanking reads these rows either by page or by user.
 */
package com.cybevik.confluence.plugin.badge.activeobjects;

import net.java.ao.Entity;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;

public interface RankingAO extends Entity {

    /**
     * Indexed because ViewUserRanking loads a whole page at once. The page counts from 0, and the
     * view adds one when displaying it.
     */
    @Indexed
    @NotNull
    public int getPage();
    public void setPage(int page);

    /**
     * Indexed to support finding the row for a single user.
     */
    @Indexed
    @NotNull
    public String getUserKey();
    public void setUserKey(String userKey);

    @NotNull
    public String getUserName();
    public void setUserName(String userName);

    @NotNull
    public String getUserFullName();
    public void setUserFullName(String userFullName);

    @NotNull
    public String getUserProfilePicture();
    public void setUserProfilePicture(String userProfilePicture);

    @NotNull
    public int getRank();
    public void setRank(int rank);

    @NotNull
    public int getBronzeBadges();
    public void setBronzeBadges(int bronzeBadges);

    @NotNull
    public int getSilverBadges();
    public void setSilverBadges(int silverBadges);

    @NotNull
    public int getGoldBadges();
    public void setGoldBadges(int goldBadges);

    @NotNull
    public int getTotal();
    public void setTotal(int total);

    @NotNull
    public int getPoints();
    public void setPoints(int points);
}
