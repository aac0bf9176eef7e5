/*
 * Extends BaseListener for listeners that also use Active Objects. incrementCount and checkLevelUp
 * each run the matching parent helper inside its own Active Objects transaction, and that helper
 * still skips work in read-only mode. getContentCreator turns a content id into its creator's user
 * key. The common dependencies are passed up to the parent, and the two extra ones are kept here.
 */
package com.cybevik.confluence.plugin.badge.common;

import com.cybevik.confluence.plugin.badge.managers.ListenerManager;
import com.cybevik.confluence.plugin.badge.services.BadgeService;
import com.cybevik.confluence.plugin.badge.services.NotificationService;
import com.cybevik.confluence.plugin.badge.services.UserService;
import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.sal.api.transaction.TransactionCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This base is for listeners that need ActiveObjects transactions and content creator lookups.
 */
public class BaseListenerQuestions extends BaseListener {

    private static final Logger logger = LoggerFactory.getLogger(BaseListenerQuestions.class);
    private final ActiveObjects activeObjects;
    private final ContentEntityManager contentEntityManager;

    protected BaseListenerQuestions(
        String id,
        EventPublisher eventPublisher,
        UserAccessor userAccessor,
        UserService userService,
        ActiveObjects activeObjects,
        BadgeService badgeService,
        NotificationService notificationService,
        ContentEntityManager contentEntityManager,
        ListenerManager listenerManager,
        AccessModeService accessModeService
    ) {
        super(id, eventPublisher, userAccessor, userService, badgeService, notificationService, listenerManager, accessModeService);
        // These two are stored as given, unlike the arguments the parent checks.
        this.activeObjects = activeObjects;
        this.contentEntityManager = contentEntityManager;
    }

    protected final ActiveObjects getActiveObjects() {
        return this.activeObjects;
    }

    protected void incrementCount(final String userKey, final String badgeID) {
        // The update runs inside a transaction so that it commits or rolls back as one unit. In
        // read-only mode the transaction still opens, but the helper returns without writing.
        this.activeObjects.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                // The qualified super call runs BaseListener's own implementation on the outer
                // instance from inside the anonymous class, so any override in a subclass is not
                // used.
                BaseListenerQuestions.super.incrementCountByKey(userKey, badgeID);
                return null;
            }
        });
    }

    protected void checkLevelUp(final String userKey, final String badgeID) {
        // This is a separate transaction from incrementCount. A caller that increments first and
        // checks second gets two transactions, and the check runs after the increment's
        // transaction has finished.
        this.activeObjects.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                BaseListenerQuestions.super.checkLevelUpByKey(userKey, badgeID);
                return null;
            }
        });
    }

    protected String getContentCreator(final long id) {
        // The creator is returned as a user key string, the same form the count helpers expect.
        String result = this.contentEntityManager.getById(id).getCreator().getKey().getStringValue();
        if (logger.isDebugEnabled())
            logger.debug("ContentCreatorUserKey for contentId '{}': '{}'.", id, result);
        return result;
    }
}
