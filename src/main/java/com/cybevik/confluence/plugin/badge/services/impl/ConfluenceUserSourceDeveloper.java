/*
 * Extends the default user source for developer mode, which ConfluenceUserSource.get selects when
 * UtilsMode.isDeveloper() is true. getAll adds a synthetic DevelopConfluenceUserImpl for every
 * stored badge user key that is not among the active Confluence users. Lookups by name or key
 * return such a synthetic user instead of null. Profile pictures that are missing, default or fail
 * to load are replaced by a test-data REST path built from the base URL and a random number.
 */
package com.cybevik.confluence.plugin.badge.services.impl;

import com.cybevik.confluence.plugin.badge.activeobjects.UserAO;
import com.cybevik.confluence.plugin.badge.services.UserService;
import com.cybevik.confluence.plugin.badge.utils.MathUtils;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.user.actions.ProfilePictureInfo;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Resolving user information in a suitable manner.
 * 
 *
 */
public class ConfluenceUserSourceDeveloper extends ConfluenceUserSourceDefault {
	/** logger. */
	private static final Logger logger = LoggerFactory.getLogger(ConfluenceUserSourceDeveloper.class);

	/**
	 * Supplies the stored badge user records whose keys getAll merges into the active users.
	 */
	private final UserService userService;

	/**
	 * @param userAccessor reference
	 * @param settingsManager reference
	 * @param userService 
	 */
	ConfluenceUserSourceDeveloper(final UserAccessor userAccessor, 
			final SettingsManager settingsManager, final UserService userService) {
		// The parent constructor already throws for a null accessor or settings manager, before
		// the checks below run.
		super(userAccessor, settingsManager);

		if (userAccessor == null) {
			throw new IllegalArgumentException("userAccessor can't be null.");
		}

		if (settingsManager == null) {
			throw new IllegalArgumentException("settingsManager can't be null.");
		}

		this.userService = userService;

		if (logger.isDebugEnabled()) {
			logger.debug("created.");
		}
	}

	/* (non-Javadoc)
	 * @see com.cybevik.confluence.plugin.badge.services.IConfluenceUserSource#getAll()
	 */
	@Override
	public Map<String, ConfluenceUser> getAll() {
		if (logger.isDebugEnabled()) {
			logger.debug("getAll(): start..");
		}

		// The parent's map of active users is the starting point, and stored records only fill
		// gaps in it.
		final Map<String, ConfluenceUser> result = super.getAll();

		final List<UserAO> userAOs = this.userService.all(Integer.MAX_VALUE);
		for (UserAO userAO : userAOs) {
			final String userKey = userAO.getUserKey();
			// Only missing keys are added, so a real active user is never replaced by a synthetic
			// one. Several records with the same key give a single entry, because the key is
			// present after the first put.
			if (!result.containsKey(userKey)) {
				if (logger.isDebugEnabled()) {
					logger.debug(String.format("user '%s' not confluence user or disabled confluence user -> add to list.", userKey));
				}

				result.put(userKey, new DevelopConfluenceUserImpl(userKey));
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("getAll(): DONE.");
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see com.cybevik.confluence.plugin.badge.services.IConfluenceUserSource#getProfilePictureInfo(com.atlassian.confluence.user.ConfluenceUser)
	 */
	@Override
	public String getProfilePictureInfo(final ConfluenceUser confluenceUser) {
		// A new random number is drawn on each call, so two calls for the same user usually give
		// different paths.
		final String profilePicturePath = String.format("%s/rest/badge/1.0/test/data/user/profilePicture/%d", 
				getContextPath(),
				MathUtils.getRandomNumber(1, 1000001));

		String result;
		try {
			final ProfilePictureInfo profilePictureInfo = getUserAccessor().getUserProfilePicture(confluenceUser);

			// Unlike the parent, a default picture is also replaced, so every user without an
			// uploaded picture gets a test-data path.
			if ((profilePictureInfo == null) || profilePictureInfo.isDefault()) {
				result = profilePicturePath;
			}
			else {
				result = profilePictureInfo.getUriReference();
			}

		} catch (Throwable th) {
			result = profilePicturePath;
		}

		if (logger.isDebugEnabled()) {
			logger.debug(String.format("user '%s', profilePicturePath: '%s'", confluenceUser.getKey(), result));
		}

		return result;
	}

	/**
	 * @param username
	 * @return ConfluenceUser
	 */
	@Override
	public ConfluenceUser getUserByName(final String username) {
		ConfluenceUser confluenceUser = super.getUserByName(username);

		// With no real user, a synthetic one is built whose name and key both equal the given
		// string; for example, getUserByName("user1") gives a user whose key is "user1".
		if (confluenceUser == null) {
			confluenceUser = new DevelopConfluenceUserImpl(username);
		}

		return confluenceUser;
	}

	/**
	 * @param userKey
	 * @return ConfluenceUser
	 */
	@Override
	public ConfluenceUser getUserByKey(final String userKey) {
		ConfluenceUser confluenceUser = super.getUserByKey(userKey);

		if (confluenceUser == null) {
			// The key string also becomes the synthetic user's name, so a later getUserByName with
			// that string resolves to a user with the same key.
			confluenceUser = new DevelopConfluenceUserImpl(userKey);
		}

		return confluenceUser;
	}
}
