/*
 * Pairs a username with a list of UserBadge entries for JAXB. The list starts empty rather than
 * null, so the one-badge constructor can add to it. getBadges hands out the list itself and
 * setBadges replaces it, so callers share one list with this object.
 */
package com.cybevik.confluence.plugin.badge.objects.dto;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A user and their badge counts, as /users imports and exports them. The badge list is mutable.
 */
@XmlRootElement
public class User {

    @XmlElement
    private String username;

    @XmlElement
    private List<UserBadge> badges = new ArrayList<>();

    public User() {
    }

    public User(final String username) {
        this.username = username;
    }

    public User(final String username, final UserBadge badge) {
        this.username = username;
        this.badges.add(badge);
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public List<UserBadge> getBadges() {
        return badges;
    }

    public void setBadges(List<UserBadge> badges) {
        this.badges = badges;
    }

    @Override
    public String toString() {
        return "User{username='" + username + "', badges=" + badges + '}';
    }
}
