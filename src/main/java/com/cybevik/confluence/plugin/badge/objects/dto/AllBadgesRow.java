/*
 * Holds one row of a badge overview table: a rank, the badge's identity, name and neutral image,
 * and per-tier counts of bronze, silver and gold awards together with their sum. Callers either
 * pass all counts into the constructor, or start from counts and raise them with the increment
 * methods and then call calculateTotal so total matches. Points start at zero and change only
 * through setPoints.
 */
package com.cybevik.confluence.plugin.badge.objects.dto;

/**
 * AllBadgesRow.java contains the type AllBadgesRow.
 * This DTO carries information about one rank in AllBadges.
 *
 */
public class AllBadgesRow {

    private int rank;

    private String badgeID;

    private String neutralImage;

    private String name;

    private int bronzeBadges;

    private int silverBadges;

    private int goldBadges;

    private int total;

    private int points;


    /**
     * total is stored exactly as passed and is not checked against the three counts; points is not
     * a parameter and always starts at 0.
     */
    public AllBadgesRow(final int rank, final String badgeID, final String neutralImage, final String name, final int bronzeBadges, final int silverBadges, final int goldBadges, final int total) {
        this.rank = rank;
        this.badgeID = badgeID;
        this.neutralImage = neutralImage;
        this.name = name;
        this.bronzeBadges = bronzeBadges;
        this.silverBadges = silverBadges;
        this.goldBadges = goldBadges;
        this.total = total;
        this.points = 0;
    }


    /**
     * The increment methods leave total unchanged, so a caller that counts awards one by one must
     * call calculateTotal afterwards.
     */
    public void incrementBronzeBadges() {
        ++bronzeBadges;
    }


    public void incrementSilverBadges() {
        ++silverBadges;
    }


    public void incrementGoldBadges() {
        ++goldBadges;
    }


    /**
     * Recomputes total as the plain sum of the three tier counts, e.g. 2 bronze, 1 silver and 0
     * gold give 3; rank and points are not touched.
     */
    public void calculateTotal() {
        total = bronzeBadges + silverBadges + goldBadges;
    }


    public int getRank() {
        return rank;
    }


    public void setRank(int rank) {
        this.rank = rank;
    }


    public String getBadgeID() {
        return badgeID;
    }


    public void setBadgeID(String badgeID) {
        this.badgeID = badgeID;
    }


    public String getNeutralImage() {
        return neutralImage;
    }


    public void setNeutralImage(String neutralImage) {
        this.neutralImage = neutralImage;
    }


    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public int getBronzeBadges() {
        return bronzeBadges;
    }


    public void setBronzeBadges(final int bronzeBadges) {
        this.bronzeBadges = bronzeBadges;
    }


    public int getSilverBadges() {
        return silverBadges;
    }


    public void setSilverBadges(final int silverBadges) {
        this.silverBadges = silverBadges;
    }


    public int getGoldBadges() {
        return goldBadges;
    }


    public void setGoldBadges(final int goldBadges) {
        this.goldBadges = goldBadges;
    }


    public int getTotal() {
        return total;
    }


    public void setTotal(final int total) {
        this.total = total;
    }


    public int getPoints() {
        return points;
    }


    public void setPoints(final int points) {
        this.points = points;
    }


    @Override
    public String toString() {
        return "AllBadgesRow{" +
                "rank=" + rank +
                ", badgeID='" + badgeID + '\'' +
                ", neutralImage='" + neutralImage + '\'' +
                ", name='" + name + '\'' +
                ", bronzeBadges=" + bronzeBadges +
                ", silverBadges=" + silverBadges +
                ", goldBadges=" + goldBadges +
                ", total=" + total +
                ", points=" + points +
                '}';
    }
}
