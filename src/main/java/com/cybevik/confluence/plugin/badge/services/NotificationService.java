/*
 * Declares the call that notifies a user of reaching a badge level.
 */
package com.cybevik.confluence.plugin.badge.services;

import com.cybevik.confluence.plugin.badge.enums.Level;

public interface NotificationService
{
	void levelUp(final String userKey, final String badgeId, final Level newLevel);
}
