/*
 * Tests the users endpoint, which imports, validates, exports and deletes per-user badge counts as
 * JSON, on a licensed StandIn shared by the class. Results are checked through UserService under
 * keys such as key-alice for the username alice. calcMode chooses whether imported counts replace,
 * add to or subtract from the stored ones, and the level each new count reaches is stored with it.
 * The last test starts its own unlicensed StandIn, where the calls shown answer 403.
 */
package com.cybevik.confluence.plugin.badge.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cybevik.confluence.plugin.badge.StandIn;
import com.cybevik.confluence.plugin.badge.enums.Level;
import com.cybevik.confluence.plugin.badge.services.UserService;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.junit.ClassRule;
import org.junit.Test;

public class UserRestTest {

    @ClassRule
    public static final StandIn standIn = StandIn.licensed();
    /**
     * Declared after standIn so that the static initializer finds it set; swapping the two fields
     * would throw a NullPointerException.
     */
    private static final UserService users = standIn.bean(UserService.class);

    private static String counts(String user, String badge, int count) {
        // Builds one user with one badge count and no time: counts("bob", "answer.created", 8)
        // gives [{"username":"bob","badges":[{"id":"answer.created","count":8}]}].
        return String.format("[{\"username\":\"%s\",\"badges\":[{\"id\":\"%s\",\"count\":%d}]}]", user, badge, count);
    }

    @Test
    public void importsCountsWithTheirTimeAndStoresTheLevelTheyReach() throws Exception {
        // report=true echoes the imported data back; unknownField is ignored and does not fail the
        // import.
        final StandIn.Answer report = standIn.putJson("admin", "/rest/badge/1.0/users?report=true",
                "[{\"username\":\"alice\",\"badges\":[{\"id\":\"question.created\",\"count\":10,\"time\":\"2024-01-31T12:00:00Z\"}],"
                        + "\"unknownField\":1}]");
        assertEquals(report.toString(), 200, report.status);
        final JsonNode badge = report.json().get(0).get("badges").get(0);
        assertEquals("alice", report.json().get(0).get("username").asText());
        assertEquals(10, badge.get("count").asInt());
        assertEquals("2024-01-31T12:00:00Z", badge.get("time").asText());
        // A count of 10 reaches SILVER for question.created.
        assertEquals(Level.SILVER, users.find("key-alice", "question.created").getLevel());
        // The time given in the request is stored on the record, not the time of the import.
        assertEquals(1706702400000L, users.find("key-alice", "question.created").getTime());
    }

    @Test
    public void addsRemovesOrReplacesCountsByCalcMode() throws Exception {
        final String path = "/rest/badge/1.0/users?calcMode=";
        // calcMode=none sets bob's count to 8; adding 5 then gives 8 + 5 = 13, which is SILVER.
        standIn.putJson("admin", path + "none", counts("bob", "answer.created", 8));
        standIn.putJson("admin", path + "add", counts("bob", "answer.created", 5));
        assertEquals(13, users.getCount("key-bob", "answer.created"));
        assertEquals(Level.SILVER, users.find("key-bob", "answer.created").getLevel());
        // 13 − 4 = 9 falls back to BRONZE, so levels go down as well as up.
        standIn.putJson("admin", path + "remove", counts("bob", "answer.created", 4));
        assertEquals(9, users.getCount("key-bob", "answer.created"));
        assertEquals(Level.BRONZE, users.find("key-bob", "answer.created").getLevel());
        // An unknown mode such as other replaces the count, giving 2.
        standIn.putJson("admin", path + "other", counts("bob", "answer.created", 2));
        assertEquals(2, users.getCount("key-bob", "answer.created"));
        // 2 − 2 = 0, and a zero count removes the record, so find returns null.
        standIn.putJson("admin", path + "remove", counts("bob", "answer.created", 2));
        assertNull(users.find("key-bob", "answer.created"));
    }

    @Test
    public void reportsEveryInvalidEntryAndStoresNothing() throws Exception {
        // Gives dave 2 of answer.get.voted before the failing calls, so it can be checked that
        // they change nothing.
        standIn.putJson("admin", "/rest/badge/1.0/users", counts("dave", "answer.get.voted", 2));
        final String body = "[{\"username\":\"nobody\",\"badges\":[]},"
                + "{\"username\":\"dave\",\"badges\":[{\"id\":\"no.badge\",\"count\":1},{\"id\":\"answer.accepted\",\"count\":0},"
                + "{\"id\":\"answer.accepted\",\"count\":1,\"time\":\"yesterday\"},{\"id\":\"answer.get.voted\",\"count\":5}]}]";
        // Errors come back in body order: nobody gives USER_NOT_FOUND, no.badge gives
        // BADGE_NOT_FOUND, count 0 gives COUNT_INVALID, yesterday gives TIME_INVALID, and the
        // valid last entry adds none.
        final StandIn.Answer answer = standIn.putJson("admin", "/rest/badge/1.0/users/validate", body);
        assertEquals(400, answer.status);
        final List<String> ids = new ArrayList<>();
        answer.json().forEach(error -> ids.add(error.get("id").asText()));
        assertEquals(List.of("USER_NOT_FOUND", "BADGE_NOT_FOUND", "COUNT_INVALID", "TIME_INVALID"), ids);
        // Each error's src holds the entry it came from, here dave's.
        assertEquals("dave", answer.json().get(3).get("src").get(0).get("username").asText());
        // A real import of the same body also fails as a whole.
        assertEquals(400, standIn.putJson("admin", "/rest/badge/1.0/users", body).status);
        // Removing 3 from dave's 2 would leave −1, which is reported as NEW_COUNT_INVALID rather
        // than clamped to zero.
        final StandIn.Answer negative = standIn.putJson("admin", "/rest/badge/1.0/users?calcMode=remove",
                counts("dave", "answer.get.voted", 3));
        assertEquals("NEW_COUNT_INVALID", negative.json().get(0).get("id").asText());
        assertEquals(2, users.getCount("key-dave", "answer.get.voted"));
        // validate takes no username parameter and says so instead of ignoring it.
        assertEquals("PARAMETER_UNSUPPORTED", standIn.putJson("admin", "/rest/badge/1.0/users/validate?username=dave",
                counts("dave", "answer.accepted", 1)).json().get("id").asText());
        assertEquals("Data is valid.", standIn.putJson("admin", "/rest/badge/1.0/users/validate",
                counts("dave", "answer.accepted", 1)).json().get("message").asText());
    }

    @Test
    public void exportsAndDeletesByUserAndBadge() throws Exception {
        standIn.putJson("admin", "/rest/badge/1.0/users", "[{\"username\":\"carol\",\"badges\":["
                + "{\"id\":\"answer.vote.created\",\"count\":3},{\"id\":\"questions.comment.created\",\"count\":4}]}]");
        // username and badgeId each narrow the export, alone or together.
        final JsonNode carol = standIn.get("admin", "/rest/badge/1.0/users?username=carol").json();
        assertEquals(1, carol.size());
        assertEquals(2, carol.get(0).get("badges").size());
        assertEquals(1, standIn.get("admin", "/rest/badge/1.0/users?username=carol&badgeId=answer.vote.created").json()
                .get(0).get("badges").size());
        assertEquals("carol", standIn.get("admin", "/rest/badge/1.0/users?badgeId=questions.comment.created").json()
                .get(0).get("username").asText());
        // An unknown username gives an error object, and an unknown badgeId gives 404.
        assertEquals("USER_NOT_FOUND", standIn.get("admin", "/rest/badge/1.0/users?username=nobody").json().get("id").asText());
        assertEquals(404, standIn.get("admin", "/rest/badge/1.0/users?badgeId=no.badge").status);

        // Deleting one user-and-badge pair leaves carol's other count alone.
        standIn.delete("admin", "/rest/badge/1.0/users?username=carol&badgeId=answer.vote.created");
        assertEquals(0, users.getCount("key-carol", "answer.vote.created"));
        assertEquals(4, users.getCount("key-carol", "questions.comment.created"));
        // The message names the badge by its display name, not its id.
        assertEquals("All users' counts of the badge Commentator have been removed.", standIn.delete("admin",
                "/rest/badge/1.0/users?badgeId=questions.comment.created").json().get("message").asText());
        assertEquals(0, users.getCount("key-carol", "questions.comment.created"));
        // With no parameters, every user's counts are deleted.
        standIn.delete("admin", "/rest/badge/1.0/users");
        assertEquals(0, standIn.get("admin", "/rest/badge/1.0/users").json().size());
    }

    @Test
    public void refusesPlainUsersAndTheTestDataApiOutsideDevelopmentMode() throws Exception {
        assertEquals(401, standIn.get("alice", "/rest/badge/1.0/users").status);
        // The test data API gives 404 here, as if it did not exist.
        assertEquals(404, standIn.putJson("admin", "/rest/badge/1.0/test/data/user/badge", "[]").status);
    }

    @Test
    public void refusesEverythingWithoutALicence() throws Exception {
        // try-with-resources closes this second StandIn when the test ends.
        try (StandIn unlicensed = new StandIn()) {
            assertEquals(403, unlicensed.get("admin", "/rest/badge/1.0/users").status);
            assertEquals(403, unlicensed.putJson("admin", "/rest/badge/1.0/users", counts("alice", "answer.created", 1)).status);
            // The refused import stored nothing.
            assertEquals(0, unlicensed.bean(UserService.class).getCount("key-alice", "answer.created"));
            assertEquals(403, unlicensed.putJson("admin", "/rest/badge/1.0/test/data/user/badge", "[]").status);
        }
    }
}
