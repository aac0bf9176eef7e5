package com.cybevik.confluence.plugin.badge.services.impl;

import com.atlassian.confluence.user.ConfluenceUserImpl;
import com.atlassian.sal.api.user.UserKey;

/** For local development & test.
 * Deliver any thinkable user with a key identical to the given.
 *
 */
public class DevelopConfluenceUserImpl extends ConfluenceUserImpl {

	private static final long serialVersionUID = 781675045009033646L;

	/**
	 * @param userKey id of user or just a username
	 */
	public DevelopConfluenceUserImpl(final String userKey) {
		// The one string fills all three constructor fields.
		super(userKey, userKey, userKey);
	}

	/**
	 * @return UserKey
	 */
	@Override
	public UserKey getKey() {
		// The key is derived from the name, so it equals the constructor string and matches the
		// map keys used in getAll().
		return new UserKey(getName());
	}
}
