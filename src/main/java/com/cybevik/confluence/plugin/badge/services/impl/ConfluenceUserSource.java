package com.cybevik.confluence.plugin.badge.services.impl;

import com.cybevik.confluence.plugin.badge.services.IConfluenceUserSource;
import com.cybevik.confluence.plugin.badge.services.UserService;
import com.cybevik.confluence.plugin.badge.utils.UtilsMode;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.user.UserAccessor;

/** Resolving user information in a suitable manner.
 * 
 *
 */
public final class ConfluenceUserSource {

	/**
	 * Throwing here keeps the class from being instantiated even through reflection.
	 */
	private ConfluenceUserSource() {
		throw new IllegalStateException("utils class.");
	}

	/**
	 * @param userAccessor
	 * @param settingsManager
	 * @param userService
	 * @return reference to an implementation depending on the (local developer) mode
	 */
	public static IConfluenceUserSource get(final UserAccessor userAccessor,
			final SettingsManager settingsManager, final UserService userService) {
		
		// userService is passed on only in developer mode, so in the default case it is ignored
		// and may be null.
		return (UtilsMode.isDeveloper()?
				new ConfluenceUserSourceDeveloper(userAccessor, settingsManager, userService):
						new ConfluenceUserSourceDefault(userAccessor, settingsManager));
	}
}
