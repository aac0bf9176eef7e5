/*
 * Wraps Confluence's UserAccessor to list active users keyed by their user key string, look users
 * up by name or key, and resolve a profile picture URI that falls back to a fixed anonymous icon
 * path. The accessor and the SettingsManager are checked for null once at construction and held
 * for the life of the instance. Subclasses reach them only through the protected final getters,
 * and getContextPath supplies the server base URL from the global settings.
 */
package com.cybevik.confluence.plugin.badge.services.impl;

import com.cybevik.confluence.plugin.badge.services.IConfluenceUserSource;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.user.actions.ProfilePictureInfo;
import com.atlassian.sal.api.user.UserKey;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Resolving user information in a suitable manner.
 * 
 *
 */
public class ConfluenceUserSourceDefault implements IConfluenceUserSource {
	/** logger. */
	private static final Logger logger = LoggerFactory.getLogger(ConfluenceUserSourceDefault.class);

	/** reference. */
	private final UserAccessor userAccessor;

	/** reference. */
	private final SettingsManager settingsManager;

	/**
	 * @param userAccessor reference
	 * @param settingsManager reference
	 */
	ConfluenceUserSourceDefault(final UserAccessor userAccessor, 
			final SettingsManager settingsManager) {
		// Rejecting nulls here lets every later method dereference both references without
		// checking them again.
		if (userAccessor == null) {
			throw new IllegalArgumentException("userAccessor can't be null.");
		}

		if (settingsManager == null) {
			throw new IllegalArgumentException("settingsManager can't be null.");
		}

		this.userAccessor = userAccessor;
		this.settingsManager = settingsManager;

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

		// Keys are the string value of each user's UserKey rather than the username, so entries
		// line up with what getUserByKey accepts.
		final Map<String, ConfluenceUser> result = new HashMap<>();

		final List<String> usernames = this.userAccessor.getUserNamesWithConfluenceAccess();

		for (String username : usernames) {

			// Accounts that are deactivated are skipped, so a username that still has Confluence
			// access but is deactivated is left out of the map.
			final ConfluenceUser user = this.userAccessor.getUserByName(username);
			if (!this.userAccessor.isDeactivated(user.getName())) {
				result.put(user.getKey().getStringValue(), user);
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
		String result;
		// Both a null picture info and any Throwable from the lookup give the same anonymous icon
		// path, so a failed lookup never reaches the caller.
		try {
			final ProfilePictureInfo profilePictureInfo = 
					this.userAccessor.getUserProfilePicture(confluenceUser);
			if (profilePictureInfo == null) {
				result = "/images/icons/profilepics/anonymous.svg";
			}
			else {
				result = profilePictureInfo.getUriReference();
			}
		} catch (Throwable th) {
			result = "/images/icons/profilepics/anonymous.svg";
		}

		return result;
	}

	/**
	 * @param username
	 * @return ConfluenceUser
	 */
	@Override
	public ConfluenceUser getUserByName(final String username) {
		return this.userAccessor.getUserByName(username);
	}

	/**
	 * @param userKey
	 * @return ConfluenceUser
	 */
	@Override
	public ConfluenceUser getUserByKey(final String userKey) {
		// The string is wrapped in a UserKey, and the accessor's result is returned as is, with no
		// fallback when no user matches.
		return this.userAccessor.getUserByKey(new UserKey(userKey));
	}


	/**
	 * @return userAccessor reference
	 */
	protected final UserAccessor getUserAccessor() {
		return this.userAccessor;
	}

	/** context path of this confluence server (its base URL).
	 * 
	 * @return context path of this confluence server
	 */
	protected final String getContextPath() {
		// The base URL comes from the global settings on every call and is not cached, so a
		// changed setting takes effect right away.
		final String contextPath = this.settingsManager.getGlobalSettings().getBaseUrl();
		if (logger.isDebugEnabled()) {
			logger.debug("ContextPath: '{}'.", contextPath);
		}

		return contextPath;
	}
}
