/*
 * Plain bean without JAXB annotations for one entry on the user's badge panel, set and read
 * through its getters and setters. The no-argument constructor fills empty texts, zero numbers and
 * Level.NONE, so no field starts out null.
 */
package com.cybevik.confluence.plugin.badge.objects.dto;

import com.cybevik.confluence.plugin.badge.enums.Level;

/**
 * One badge on a user's panel: its name, image and description, how many times it was reached
 * (golds count more than once), how many actions the next level needs, and the level.
 */
public class MyBadgesPanelBadge {

    private String name;
    private String image;
    private String description;
    /**
     * How often the badge was reached; in PagesTest a count of 120 against a gold threshold of 50
     * shows as ×2.
     */
    private int count;
    /**
     * Actions left to the next level. With thresholds 1, 10 and 50, a count of 1 at bronze leaves
     * 10 - 1 = 9, and a gold count of 120 leaves 50 - (120 - 2 * 50) = 30.
     */
    private int next;
    private Level level;

    public MyBadgesPanelBadge() {
        this("", "", "", 0, 0, Level.NONE);
    }

    public MyBadgesPanelBadge(final String name, final String image, final String description, final int count,
                              final int next, final Level level) {
        this.name = name;
        this.image = image;
        this.description = description;
        this.count = count;
        this.next = next;
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getNext() {
        return next;
    }

    public void setNext(int next) {
        this.next = next;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public String toString() {
        return "MyBadgesPanelBadge{name='" + name + "', image='" + image + "', description='" + description
                + "', count=" + count + ", next=" + next + ", level=" + level + '}';
    }
}
