/*
 * Collects what a personal badge panel shows: the user's rank, counts of bronze, silver and gold
 * badges, and two lists of MyBadgesPanelBadge entries, one for all badges and one for recent ones.
 * Either start empty with zero counts and raise the counts with the increment methods, or pass
 * every value to the full constructor.
 */
package com.cybevik.confluence.plugin.badge.objects.dto;

import java.util.ArrayList;
import java.util.List;

public class MyBadgesPanel {

    private int rank;

    private int bronze;

    private int silver;

    private int gold;

    private List<MyBadgesPanelBadge> badges;

    private List<MyBadgesPanelBadge> recentBadges;


    /**
     * Gives fresh empty lists, so callers can add entries through getBadges() and
     * getRecentBadges() directly.
     */
    public MyBadgesPanel() {
        this.rank = 0;
        this.bronze = 0;
        this.silver = 0;
        this.gold = 0;
        this.badges = new ArrayList<>();
        this.recentBadges = new ArrayList<>();
    }


    /**
     * The lists are stored as the references given, so later changes by the caller show up here,
     * and null is accepted.
     */
    public MyBadgesPanel(final int rank, final int bronze, final int silver, final int gold, final List<MyBadgesPanelBadge> badges,
                         final List<MyBadgesPanelBadge> recentBadges) {
        this.rank = rank;
        this.bronze = bronze;
        this.silver = silver;
        this.gold = gold;
        this.badges = badges;
        this.recentBadges = recentBadges;
    }


    public void incrementBronze() {
        ++this.bronze;
    }


    public void incrementSilver() {
        ++this.silver;
    }


    public void incrementGold() {
        ++this.gold;
    }


    public int getRank() {
        return rank;
    }


    public void setRank(int rank) {
        this.rank = rank;
    }


    public int getBronze() {
        return bronze;
    }


    public void setBronze(int bronze) {
        this.bronze = bronze;
    }


    public int getSilver() {
        return silver;
    }


    public void setSilver(int silver) {
        this.silver = silver;
    }


    public int getGold() {
        return gold;
    }


    public void setGold(int gold) {
        this.gold = gold;
    }


    public List<MyBadgesPanelBadge> getBadges() {
        return badges;
    }


    public void setBadges(List<MyBadgesPanelBadge> badges) {
        this.badges = badges;
    }


    public List<MyBadgesPanelBadge> getRecentBadges() {
        return recentBadges;
    }


    public void setRecentBadges(final List<MyBadgesPanelBadge> recentBadges) {
        this.recentBadges = recentBadges;
    }


    /**
     * recentBadges is dereferenced here, so it must be non-null when toString runs, while a null
     * badges list just prints as null.
     */
    @Override
    public String toString() {
        return "MyBadgesPanel{" +
                "rank=" + rank +
                ", bronze=" + bronze +
                ", silver=" + silver +
                ", gold=" + gold +
                ", badges=" + badges +
                ", recentBadges=" + recentBadges.toString() +
                '}';
    }
}
