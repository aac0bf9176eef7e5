/*
 * Credits an answer's author under "answer.get.voted" each time the answer receives an up vote.
 * onAnswerGetVotedEvent keeps only events whose canonical class name is the vote-created event. It
 * reads the vote type object and its key by reflection and ignores any vote whose key is not
 * VOTE_TYPE. For up votes it reads the answer id, gets the creator from getContentCreator, and
 * calls incrementCount and then checkLevelUp for that creator. AnswerVoteCreatedListener handles
 * the same event but credits the voter.
 */
package com.cybevik.confluence.plugin.badge.listener.questions;

import com.cybevik.confluence.plugin.badge.common.BaseListenerQuestions;
import com.cybevik.confluence.plugin.badge.managers.ListenerManager;
import com.cybevik.confluence.plugin.badge.services.BadgeService;
import com.cybevik.confluence.plugin.badge.services.NotificationService;
import com.cybevik.confluence.plugin.badge.services.UserService;
import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
public class AnswerGetVotedListener extends BaseListenerQuestions {

    public static final String ID = "answer.get.voted";

    private static final Logger logger = LoggerFactory.getLogger(AnswerGetVotedListener.class);

    private static final String EVENT_NAME = "com.atlassian.confluence.plugins.questions.event.AnswerVoteCreatedEvent";

    /**
     * The vote type's key is compared with this value case-sensitively, so a key of "down" or "UP"
     * is ignored.
     */
    private static final String VOTE_TYPE = "up";

    @Inject
    public AnswerGetVotedListener(@ConfluenceImport EventPublisher eventPublisher,
                                  @ConfluenceImport UserAccessor userAccessor,
                                  UserService userService,
                                  @ConfluenceImport ActiveObjects activeObjects,
                                  BadgeService badgeService,
                                  NotificationService notificationService,
                                  @ConfluenceImport ContentEntityManager contentEntityManager,
                                  ListenerManager listenerManager,
                                  @ConfluenceImport AccessModeService accessModeService) {
        super(ID, eventPublisher, userAccessor, userService, activeObjects, badgeService, notificationService, contentEntityManager, listenerManager, accessModeService);
    }

    @EventListener
    public void onAnswerGetVotedEvent(Object event) {
        String eventName = event.getClass().getCanonicalName();
        if (EVENT_NAME.equals(eventName)) {
            if (logger.isDebugEnabled())
                logger.debug("On answer get voted event listened.");

            try {
                Method getVoteType = event.getClass().getMethod("getVoteType");
                // The vote type is read as an Object and then queried by reflection in turn, so
                // its class must have a public getKey method.
                Object voteType = getVoteType.invoke(event);

                Method getKey = voteType.getClass().getMethod("getKey");
                String voteTypeStr = (String) getKey.invoke(voteType);

                // A null key throws a NullPointerException here, and that exception is not among
                // the ones caught.
                if (voteTypeStr.equals(VOTE_TYPE)) {
                    // The answer id is read only after the vote passes the type check, so a vote
                    // that is not "up" never reaches the content lookup.
                    Method getAnswerId = event.getClass().getMethod("getAnswerId");

                    long answerId = (long) getAnswerId.invoke(event);

                    String creator = getContentCreator(answerId);
                    if (logger.isDebugEnabled())
                        logger.debug("Event '{}' listened. Receives Vote: '{}'.", ID, creator);
                    incrementCount(creator, ID);
                    checkLevelUp(creator, ID);
                }
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                logger.error(String.format("processing '%s' failed.", eventName), e);
            }
        }
    }
}
