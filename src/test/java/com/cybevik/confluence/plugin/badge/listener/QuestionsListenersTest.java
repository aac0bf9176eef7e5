/*
 * Publishes Confluence Questions events on one licensed host shared by the class and reads back
 * the counts, levels and notices the listeners leave. Before each test every count is deleted and
 * the sent notices cleared, so each test starts at zero. content() makes the host record a
 * question or answer with its creator, and events carrying content ids are credited through those
 * creators. The last tests build listeners by hand against their own ListenerManager and start
 * separate unlicensed and read-only hosts.
 */
package com.cybevik.confluence.plugin.badge.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cybevik.confluence.plugin.badge.StandIn;
import com.cybevik.confluence.plugin.badge.enums.Level;
import com.cybevik.confluence.plugin.badge.listener.questions.QuestionCreatedListener;
import com.cybevik.confluence.plugin.badge.managers.ListenerManager;
import com.cybevik.confluence.plugin.badge.services.BadgeService;
import com.cybevik.confluence.plugin.badge.services.KeyValueService;
import com.cybevik.confluence.plugin.badge.services.NotificationService;
import com.cybevik.confluence.plugin.badge.services.UserService;
import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.plugins.questions.event.AnswerAcceptedEvent;
import com.atlassian.confluence.plugins.questions.event.AnswerCreatedEvent;
import com.atlassian.confluence.plugins.questions.event.AnswerVoteCreatedEvent;
import com.atlassian.confluence.plugins.questions.event.CommentOnAnswerCreatedEvent;
import com.atlassian.confluence.plugins.questions.event.CommentOnQuestionCreatedEvent;
import com.atlassian.confluence.plugins.questions.event.QuestionCreatedEvent;
import com.atlassian.sal.api.user.UserKey;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * Confluence Questions' events published through the stand-in, as Questions publishes them, and the counts and
 * levels the plugin's listeners store for them.
 */
public class QuestionsListenersTest {

    @ClassRule
    public static final StandIn standIn = StandIn.licensed();
    /**
     * Static fields initialise in textual order, so standIn's host is already running when this
     * runs.
     */
    private static final UserService users = standIn.bean(UserService.class);

    @Before
    public void noCounts() {
        users.deleteAll();
        standIn.host.notifications().sent().clear();
    }

    /**
     * Counts are stored under the string form of this key, not under the user name.
     */
    private static UserKey key(String user) {
        return standIn.host.users().getUserByName(user).getKey();
    }

    /** The user creates a question or an answer: Questions stores it with its creator. */
    private static long content(String user) {
        // Returns the new content's id, which the accept and vote events carry.
        return standIn.host.services().createContent(standIn.host.users().getUserByName(user));
    }

    private static void publish(Object event) {
        standIn.host.events().publish(event);
    }

    private static int count(String user, String badge) {
        return users.getCount(key(user).getStringValue(), badge);
    }

    @Test
    public void questionCreatedCountsTheAsker() {
        // One question gives a count of 1, already the bronze threshold.
        publish(new QuestionCreatedEvent(key("alice")));
        assertEquals(1, count("alice", "question.created"));
        assertEquals(Level.BRONZE, users.find(key("alice").getStringValue(), "question.created").getLevel());
    }

    @Test
    public void answerCreatedCountsTheAnswerer() {
        publish(new AnswerCreatedEvent(key("bob")));
        assertEquals(1, count("bob", "answer.created"));
    }

    @Test
    public void answerAcceptedCountsTheAskerOnlyWhenTheAskerAccepts() {
        final long question = content("alice");
        final long answer = content("bob");
        publish(new AnswerAcceptedEvent(key("alice"), question, answer));
        // alice asked the question, so only her accept counts; dave accepting the same answer
        // earns nothing.
        publish(new AnswerAcceptedEvent(key("dave"), question, answer));
        assertEquals(1, count("alice", "answer.accepted"));
        assertEquals(0, count("dave", "answer.accepted"));
    }

    @Test
    public void answerGetAcceptedCountsTheAnswererUnlessTheyAcceptTheirOwnAnswer() {
        final long question = content("alice");
        publish(new AnswerAcceptedEvent(key("alice"), question, content("bob")));
        // bob is credited as the accepted answer's creator; alice accepting her own answer earns
        // her nothing.
        publish(new AnswerAcceptedEvent(key("alice"), question, content("alice")));
        assertEquals(1, count("bob", "answer.get.accepted"));
        assertEquals(0, count("alice", "answer.get.accepted"));
    }

    @Test
    public void answerGetVotedCountsTheAnswersAuthorForUpVotesOnly() {
        final long answer = content("bob");
        publish(new AnswerVoteCreatedEvent(key("carol"), answer, AnswerVoteCreatedEvent.VoteType.UP));
        // Only the UP vote credits bob; the DOWN vote adds nothing here, and the voter carol earns
        // no answer.get.voted.
        publish(new AnswerVoteCreatedEvent(key("carol"), answer, AnswerVoteCreatedEvent.VoteType.DOWN));
        assertEquals(1, count("bob", "answer.get.voted"));
        assertEquals(0, count("carol", "answer.get.voted"));
    }

    @Test
    public void answerVoteCreatedCountsTheVoterForEveryVote() {
        final long answer = content("bob");
        publish(new AnswerVoteCreatedEvent(key("carol"), answer, AnswerVoteCreatedEvent.VoteType.UP));
        // The voter's own badge counts both votes, whatever their type.
        publish(new AnswerVoteCreatedEvent(key("carol"), answer, AnswerVoteCreatedEvent.VoteType.DOWN));
        assertEquals(2, count("carol", "answer.vote.created"));
    }

    @Test
    public void commentCreatedCountsCommentsOnQuestionsAndAnswers() {
        publish(new CommentOnQuestionCreatedEvent(key("dave")));
        publish(new CommentOnAnswerCreatedEvent(key("dave")));
        assertEquals(2, count("dave", "questions.comment.created"));
    }

    @Test
    public void levelsRiseAtEachThresholdAndAgainAtEveryMultipleOfGoldWithANotice() {
        // question.created: bronze 1, silver 10, gold 50
        final String alice = key("alice").getStringValue();
        // 9 plus the next question is 10, the silver threshold.
        users.add(alice, "question.created", 9, Level.BRONZE);
        publish(new QuestionCreatedEvent(key("alice")));
        assertEquals(Level.SILVER, users.find(alice, "question.created").getLevel());
        // 49 + 1 = 50 reaches gold.
        users.update(alice, "question.created", 49, Level.SILVER);
        publish(new QuestionCreatedEvent(key("alice")));
        assertEquals(Level.GOLD, users.find(alice, "question.created").getLevel());
        // 51 stays gold and sends no notice.
        publish(new QuestionCreatedEvent(key("alice")));
        // 99 + 1 = 100, the second multiple of 50: the level stays GOLD, but a notice goes out
        // again.
        users.update(alice, "question.created", 99, Level.GOLD);
        publish(new QuestionCreatedEvent(key("alice")));
        assertEquals(Level.GOLD, users.find(alice, "question.created").getLevel());

        // Three notices, at 10, 50 and 100; bronze is never crossed here, since the count starts
        // at 9.
        assertEquals(3, standIn.host.notifications().sent().size());
        // The first is the silver notice, addressed to alice and naming the badge by its display
        // name.
        assertTrue(standIn.host.notifications().sent().get(0),
                standIn.host.notifications().sent().get(0).contains("to 'alice'") && standIn.host.notifications().sent()
                        .get(0).contains("You reached the silver level in the badge Curious."));
    }

    @Test
    public void aDisabledBadgeCountsNothingUntilEnabledAgain() throws Exception {
        // The finally block enables the badges again, so the other tests on the shared host still
        // count even when the assertion fails.
        standIn.call("PUT", "admin", "/rest/badge/1.0/badges/disable");
        try {
            publish(new QuestionCreatedEvent(key("alice")));
            assertEquals(0, count("alice", "question.created"));
        } finally {
            standIn.call("PUT", "admin", "/rest/badge/1.0/badges/enable");
        }
        // Counting resumes at once; the event published while disabled stays uncounted.
        publish(new QuestionCreatedEvent(key("alice")));
        assertEquals(1, count("alice", "question.created"));
    }

    private static QuestionCreatedListener listener(ListenerManager manager) throws Exception {
        // Built by hand with the host's services but the given manager, so the host's own manager
        // never sees it.
        final QuestionCreatedListener listener = new QuestionCreatedListener(standIn.host.events(), standIn.host.users(), users,
                standIn.bean(ActiveObjects.class), standIn.bean(BadgeService.class), standIn.bean(NotificationService.class),
                standIn.host.services(), manager, () -> false);
        // afterPropertiesSet registers the listener with the manager, which applies the stored
        // flag.
        listener.afterPropertiesSet();
        return listener;
    }

    @Test
    public void aListenerFollowsItsBadgesStoredStateWhicheverComesFirst() throws Exception {
        // A separate manager over the host's KeyValueService: it writes the same stored flag, and
        // the test ends with it enabled, as the other tests need.
        final ListenerManager manager = new ListenerManager(standIn.bean(KeyValueService.class));
        manager.disableListener(QuestionCreatedListener.ID);
        final QuestionCreatedListener registeredFirst = listener(manager);
        assertFalse(registeredFirst.isEnabled());
        manager.enableListener(QuestionCreatedListener.ID);
        assertTrue(registeredFirst.isEnabled());
        final QuestionCreatedListener enabledFirst = listener(manager);
        assertTrue(enabledFirst.isEnabled());
        // destroy is the counterpart of afterPropertiesSet; it lets neither hand-built listener
        // outlive the test.
        registeredFirst.destroy();
        enabledFirst.destroy();
    }

    @Test
    public void sendsNoNoticeWithoutALicenceAndCountsNothingInReadOnlyMode() throws Exception {
        try (StandIn unlicensed = new StandIn()) {
            // Without LICENSED the event still counts, but no notice is sent.
            unlicensed.host.events().publish(new QuestionCreatedEvent(key("alice")));
            assertEquals(1, unlicensed.bean(UserService.class).getCount(key("alice").getStringValue(), "question.created"));
            assertTrue(unlicensed.host.notifications().sent().isEmpty());
        }
        // An AccessModeService whose one method always returns true puts the host in read-only
        // mode, where nothing is counted.
        try (StandIn readOnly = StandIn.licensed((AccessModeService) () -> true)) {
            readOnly.host.events().publish(new QuestionCreatedEvent(key("alice")));
            assertEquals(0, readOnly.bean(UserService.class).getCount(key("alice").getStringValue(), "question.created"));
        }
    }
}
