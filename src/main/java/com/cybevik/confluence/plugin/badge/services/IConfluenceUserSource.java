/*
 * Declares Confluence user lookups: all users as a map, one user by name or key, and a user's
 * profile picture info.
 */
package com.cybevik.confluence.plugin.badge.services;

import com.atlassian.confluence.user.ConfluenceUser;

import java.util.Map;

public interface IConfluenceUserSource
{
    Map<String, ConfluenceUser> getAll();
    String getProfilePictureInfo(final ConfluenceUser user);
    ConfluenceUser getUserByName(final String userName);
    ConfluenceUser getUserByKey(final String userKey);
}
