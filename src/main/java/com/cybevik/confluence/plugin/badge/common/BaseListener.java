/*
 * Abstract base for badge event listeners that live as Spring beans. After construction,
 * afterPropertiesSet only registers the bean with the ListenerManager. Events arrive only after
 * enable() subscribes it to the EventPublisher, and they stop again on disable() or destroy().
 * Subclasses use the helper methods, which skip all writes in read-only mode. These helpers turn
 * usernames into user keys, increment a user's badge count, and level the user up with a
 * notification when the count reaches a threshold.
 */
package com.cybevik.confluence.plugin.badge.common;

import com.cybevik.confluence.plugin.badge.activeobjects.BadgeAO;
import com.cybevik.confluence.plugin.badge.enums.Level;
import com.cybevik.confluence.plugin.badge.managers.ListenerManager;
import com.cybevik.confluence.plugin.badge.services.BadgeService;
import com.cybevik.confluence.plugin.badge.services.NotificationService;
import com.cybevik.confluence.plugin.badge.services.UserService;
import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.user.User;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public abstract class BaseListener implements InitializingBean, DisposableBean {
    
    private static final Logger logger = LoggerFactory.getLogger(BaseListener.class);
    private final String id;
    private final EventPublisher eventPublisher;
    private final UserAccessor userAccessor;
    private final UserService userService;
    private final BadgeService badgeService;
    private final NotificationService notificationService;
    private final ListenerManager listenerManager;
    private final AccessModeService accessModeService;
    /**
     * Not set by the constructor, so it stays false until enable() is called, and it follows
     * whether the bean is subscribed to the publisher.
     */
    private boolean enabled;

    protected BaseListener(
        String id,
        EventPublisher eventPublisher,
        UserAccessor userAccessor,
        UserService userService,
        BadgeService badgeService,
        NotificationService notificationService,
        ListenerManager listenerManager,
        AccessModeService accessModeService
    ) {
        // Every dependency is checked at construction, so a wiring error fails at once and names
        // the missing argument.
        if (id == null) throw new IllegalArgumentException("id can't be null.");
        if (eventPublisher == null) throw new IllegalArgumentException("eventPublisher can't be null.");
        if (userAccessor == null) throw new IllegalArgumentException("userAccessor can't be null.");
        if (userService == null) throw new IllegalArgumentException("userService can't be null.");
        if (badgeService == null) throw new IllegalArgumentException("badgeService can't be null.");
        if (notificationService == null) throw new IllegalArgumentException("notificationService can't be null.");
        if (listenerManager == null) throw new IllegalArgumentException("listenerManager can't be null.");
        if (accessModeService == null) throw new IllegalArgumentException("accessModeService can't be null.");

        this.id = id;
        this.eventPublisher = eventPublisher;
        this.userAccessor = userAccessor;
        this.userService = userService;
        this.badgeService = badgeService;
        this.notificationService = notificationService;
        this.listenerManager = listenerManager;
        this.accessModeService = accessModeService;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        if (logger.isDebugEnabled())
            logger.debug("Listener '{}' registering at ListenerManager.", this.id);
        // This only makes the listener known to the manager. It receives no events until enable()
        // is called.
        this.listenerManager.register(this);
    }

    public void enable() {
        if (logger.isDebugEnabled())
            logger.debug("Listener '{}' enabled.", this.id);
        // The flag is set only after registration, so an exception thrown by register leaves it
        // false.
        this.eventPublisher.register(this);
        this.enabled = true;
    }

    public void disable() {
        if (logger.isDebugEnabled())
            logger.debug("Listener '{}' disabled.", this.id);
        this.eventPublisher.unregister(this);
        this.enabled = false;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void destroy() throws Exception {
        if (logger.isDebugEnabled())
            logger.debug("Listener '{}' destroyed.", this.id);
        // Unregistering at bean shutdown stops the publisher from calling a destroyed listener,
        // even if disable() was never called.
        this.eventPublisher.unregister(this);
        this.enabled = false;
    }

    protected void incrementCountByKey(String userKey, String badgeID) {
        // In read-only mode the write is skipped silently, and the count is not changed.
        if (this.accessModeService.isReadOnlyAccessModeEnabled()) {
            if (logger.isDebugEnabled())
                logger.debug("Read-only mode enabled. Action 'incrementCountByKey' will not be performed.");
            return;
        }
        userService.increment(userKey, badgeID);
    }

    protected void incrementCountByName(String username, String badgeID) {
        // The name is resolved to a user key through UserAccessor, because counts are stored by
        // key.
        this.incrementCountByKey(userAccessor.getUserByName(username).getKey().getStringValue(), badgeID);
    }

    public final String getId() {
        return this.id;
    }

    /**
     * The count is read as stored at the moment of the call. The level passed to the notification
     * is the one returned by userService.levelUp.
     */
    protected void checkLevelUpByKey(String userKey, String badgeId) {
        if (this.accessModeService.isReadOnlyAccessModeEnabled()) {
            if (logger.isDebugEnabled())
                logger.debug("Read-only mode enabled. Action 'checkLevelUpByKey' will not be performed.");
            return;
        }

        int count = userService.getCount(userKey, badgeId);
        BadgeAO badgeAO = badgeService.get(badgeId);
        Level level;

        // An exact match with any threshold triggers a level-up, so each threshold fires once as
        // the count passes through it.
        if (
            count == badgeAO.getThresholdBronze() ||
            count == badgeAO.getThresholdSilver() ||
            count == badgeAO.getThresholdGold()
        ) {
            level = userService.levelUp(userKey, badgeId);
    
            if (logger.isDebugEnabled())
                logger.debug("UserKey: '{}', BadgeId: '{}': LevelUp to level '{}'.", userKey, badgeId, level);

            this.notificationService.levelUp(userKey, badgeId, level);
        } else if (count > badgeAO.getThresholdGold() && count % badgeAO.getThresholdGold() == 0) {
            level = userService.levelUp(userKey, badgeId);
    
            if (logger.isDebugEnabled())
                logger.debug("UserKey: '{}', BadgeId: '{}': LevelUp to level '{}' (Again).", userKey, badgeId, level);

            this.notificationService.levelUp(userKey, badgeId, level);
        }
    }

    protected void checkLevelUpByName(String username, String badgeId) {
        this.checkLevelUpByKey(userAccessor.getUserByName(username).getKey().getStringValue(), badgeId);
    }

    /**
     * Two users count as the same when their user keys match. The first user has only a name here,
     * so its key is looked up through UserAccessor.
     */
    protected boolean checkSameUser(User user, ConfluenceUser confluenceUser) {
        final String key1 = userAccessor.getUserByName(user.getName()).getKey().getStringValue();
        final String key2 = confluenceUser.getKey().getStringValue();
        return key1.equals(key2);
    }
}
