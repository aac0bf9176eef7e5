/*
 * Drives the badge REST endpoints as the users admin, alice, carol or no user, and checks status
 * codes, JSON bodies and what BadgeService, UserService and ActiveObjects hold afterwards. All
 * tests share one StandIn, so badges one test creates or changes stay visible to the others. form
 * builds the multipart body that creating and updating send. The tests then read results back
 * through GET or the beans.
 */
package com.cybevik.confluence.plugin.badge.rest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cybevik.confluence.plugin.badge.StandIn;
import com.cybevik.confluence.plugin.badge.activeobjects.I18nAO;
import com.cybevik.confluence.plugin.badge.enums.Level;
import com.cybevik.confluence.plugin.badge.services.BadgeService;
import com.cybevik.confluence.plugin.badge.services.UserService;
import com.atlassian.activeobjects.external.ActiveObjects;

import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.junit.ClassRule;
import org.junit.Test;

public class BadgeRestTest {

    /**
     * Uploaded by the create and delete tests; the image URL the server returns must give back
     * exactly these bytes.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0};
    /**
     * One StandIn for the whole class, set up before the first test, so stored state carries over
     * between tests.
     */
    @ClassRule
    public static final StandIn standIn = new StandIn();

    /** A badge form as the admin page sends it, with empty file fields where no image is chosen. */
    private static Map<String, Object> form(String id, String name, int bronze, int silver, int gold, StandIn.File bronzeImage) {
        // LinkedHashMap keeps insertion order, so the parts are sent in the order listed here.
        final Map<String, Object> form = new LinkedHashMap<>();
        // A null id leaves badge-id out, as in the update test, where the URL path names the badge
        // instead.
        if (id != null) {
            form.put("badge-id", id);
        }
        form.put("name", name);
        form.put("description", name + " description");
        form.put("enabled", "true");
        form.put("thresholdBronze", bronze);
        form.put("thresholdSilver", silver);
        form.put("thresholdGold", gold);
        // The plain badge test shows the server turns these empty parts into default images rather
        // than refusing the form.
        final StandIn.File none = new StandIn.File("", "application/octet-stream", new byte[0]);
        // Only the bronze slot can carry a real file; the others always get the empty part.
        form.put("bronzeImage", bronzeImage != null ? bronzeImage : none);
        form.put("silverImage", none);
        form.put("goldImage", none);
        form.put("neutralImage", none);
        return form;
    }

    @Test
    public void listsTheBuiltInBadgesForAdministratorsOnly() throws Exception {
        final JsonNode badges = standIn.get("admin", "/rest/badge/1.0/badges").json();
        int builtIn = 0;
        for (JsonNode badge : badges) {
            // Counts only ids without the custom. prefix, because badges created by other tests of
            // this class may already be listed when this one runs.
            builtIn += badge.get("id").asText().startsWith("custom.") ? 0 : 1;
        }
        assertEquals(7, builtIn);
        // The list must start with answer.accepted, so the server's ordering is part of what is
        // checked here.
        assertEquals("answer.accepted", badges.get(0).get("id").asText());
        // Built-in images come from the plugin's static resources under the host base URL, while
        // uploaded ones come from the file endpoint.
        assertTrue(badges.get(0).get("bronzeImage").asText().startsWith(standIn.host.baseUrl() + "/download/resources/"));
        // Both a plain user and an anonymous caller get 401 rather than 403.
        assertEquals(401, standIn.get("alice", "/rest/badge/1.0/badges").status);
        assertEquals(401, standIn.get(null, "/rest/badge/1.0/badges").status);
    }

    @Test
    public void getsOneBadgeAndTheDefaultTemplateInTheUsersLanguage() throws Exception {
        final JsonNode badge = standIn.get("admin", "/rest/badge/1.0/badges/question.created").json();
        assertEquals("Curious", badge.get("name").asText());
        assertEquals(10, badge.get("thresholdSilver").asInt());
        assertEquals(404, standIn.get("admin", "/rest/badge/1.0/badges/no.such.badge").status);
        // The default template follows the caller's language: admin gets the English name, and
        // carol gets a different, localized id as well.
        assertEquals("New Badge", standIn.get("admin", "/rest/badge/1.0/badges/default").json().get("name").asText());
        assertEquals("neues.badge", standIn.get("carol", "/rest/badge/1.0/badges/default").json().get("id").asText());
    }

    @Test
    public void createsCustomBadgesWithAndWithoutImages() throws Exception {
        // Creating is a PUT on the collection; the non-ASCII letter in the name checks that
        // multipart text keeps its encoding.
        final StandIn.Answer created = standIn.multipart("PUT", "admin", "/rest/badge/1.0/badges",
                form("pictured", "Bebildert ä", 1, 2, 3, new StandIn.File("b.png", "image/png", PNG)));
        // Passing the answer as the message prints the whole response if the status is not 200.
        assertEquals(created.toString(), 200, created.status);
        final JsonNode badge = created.json();
        // The server prefixes the form's id, so pictured becomes custom.pictured.
        assertEquals("custom.pictured", badge.get("id").asText());
        assertEquals("Bebildert ä", badge.get("name").asText());
        final String image = badge.get("bronzeImage").asText();
        assertTrue(image, image.startsWith(standIn.host.baseUrl() + "/rest/badge/1.0/file/image/"));
        // Removing the base URL leaves the path, which is fetched with no user to show that anyone
        // can read the image, byte for byte.
        assertArrayEquals(PNG, standIn.get(null, image.substring(standIn.host.baseUrl().length())).bytes);

        final JsonNode plain = standIn.multipart("PUT", "admin", "/rest/badge/1.0/badges", form("plain", "Plain", 1, 2, 3, null)).json();
        assertTrue(plain.get("bronzeImage").asText().endsWith("/images/badges/default/bronze-badge.png"));
        // Reusing the id plain gives 409 even with a different name, because the prefixed id
        // already exists.
        assertEquals(409, standIn.multipart("PUT", "admin", "/rest/badge/1.0/badges", form("plain", "Again", 1, 2, 3, null)).status);
        assertEquals(401, standIn.multipart("PUT", "alice", "/rest/badge/1.0/badges", form("mine", "Mine", 1, 2, 3, null)).status);
    }

    @Test
    public void refusesThresholdsOutOfOrderOrNotPositiveAndImagesOfOtherTypes() throws Exception {
        final String path = "/rest/badge/1.0/badges";
        final StandIn.Answer zero = standIn.multipart("PUT", "admin", path, form("zero", "Zero", 0, 2, 3, null));
        assertEquals(400, zero.status);
        assertEquals("Thresholds must be greater than zero.", zero.json().get("message").asText());
        // Bronze and silver both at 2 are refused too, so each threshold must be strictly greater
        // than the one below it.
        assertEquals(400, standIn.multipart("PUT", "admin", path, form("order", "Order", 2, 2, 3, null)).status);
        // A text/plain file in an image slot is refused with 400.
        assertEquals(400, standIn.multipart("PUT", "admin", path,
                form("text", "Text", 1, 2, 3, new StandIn.File("a.txt", "text/plain", "x".getBytes()))).status);
        // Refused forms must store nothing; the ids are looked up with the prefix the server would
        // have added.
        assertNull(standIn.bean(BadgeService.class).get("custom.zero"));
        assertNull(standIn.bean(BadgeService.class).get("custom.text"));
    }

    @Test
    public void updatesABadgeAndRecalculatesTheHoldersLevels() throws Exception {
        final UserService users = standIn.bean(UserService.class);
        // Gives alice a count of 10 at SILVER under the old thresholds, so the update has a holder
        // to recalculate.
        users.add("key-alice", "answer.created", 10, Level.SILVER);

        final StandIn.Answer updated = standIn.multipart("PUT", "admin", "/rest/badge/1.0/badges/answer.created",
                form(null, "Responder", 2, 5, 10, null));
        assertEquals(updated.toString(), 200, updated.status);
        assertEquals("Responder", updated.json().get("name").asText());
        assertEquals(5, updated.json().get("thresholdSilver").asInt());
        // Under the new gold threshold of 10, alice's unchanged count of 10 now reaches GOLD, so
        // updating recalculates the levels of existing holders.
        assertEquals(Level.GOLD, users.find("key-alice", "answer.created").getLevel());
        // Updating an unknown id gives 404 instead of creating the badge.
        assertEquals(404, standIn.multipart("PUT", "admin", "/rest/badge/1.0/badges/no.such", form(null, "X", 1, 2, 3, null)).status);
    }

    @Test
    public void disablesAndEnablesAllBadges() throws Exception {
        // A GET on disable is refused with 405, so only PUT changes state.
        assertEquals(405, standIn.get("admin", "/rest/badge/1.0/badges/disable").status);
        assertTrue(standIn.bean(BadgeService.class).get("question.created").getEnabled());
        // After this call every listed badge, built-in or custom, must report enabled as false.
        standIn.call("PUT", "admin", "/rest/badge/1.0/badges/disable");
        for (JsonNode badge : standIn.get("admin", "/rest/badge/1.0/badges").json()) {
            assertFalse(badge.get("id").asText(), badge.get("enabled").asBoolean());
        }
        // Enabling again also leaves all badges enabled for the other tests that share the
        // StandIn.
        assertEquals("All badges are enabled.", standIn.call("PUT", "admin", "/rest/badge/1.0/badges/enable").json().get("message").asText());
        for (JsonNode badge : standIn.get("admin", "/rest/badge/1.0/badges").json()) {
            assertTrue(badge.get("id").asText(), badge.get("enabled").asBoolean());
        }
    }

    @Test
    public void deletesACustomBadgeWithItsTextsAndImagesButNoBuiltInOne() throws Exception {
        final String image = standIn.multipart("PUT", "admin", "/rest/badge/1.0/badges",
                form("java", "Java", 1, 2, 3, new StandIn.File("j.png", "image/png", PNG))).json().get("bronzeImage").asText();
        // java.expert's keys start with custom.java, so the delete below must match custom.java's
        // own keys and not everything with that prefix.
        standIn.multipart("PUT", "admin", "/rest/badge/1.0/badges", form("java.expert", "Java expert", 1, 2, 3, null));

        assertEquals(200, standIn.delete("admin", "/rest/badge/1.0/badges/custom.java").status);
        assertEquals(404, standIn.get("admin", "/rest/badge/1.0/badges/custom.java").status);
        // The deleted badge's uploaded image is gone too, not just its record.
        assertEquals(404, standIn.get(null, image.substring(standIn.host.baseUrl().length())).status);
        final ActiveObjects ao = standIn.bean(ActiveObjects.class);
        // The two text rows of custom.java are removed, while the two rows of custom.java.expert
        // remain.
        assertEquals(0, ao.find(I18nAO.class, "KEY IN (?, ?)", "custom.java.name", "custom.java.desc").length);
        assertEquals(2, ao.find(I18nAO.class, "KEY LIKE ?", "custom.java.expert.%").length);

        // Built-in badges cannot be deleted (403), and a plain user is refused with 401 before
        // that check.
        assertEquals(403, standIn.delete("admin", "/rest/badge/1.0/badges/question.created").status);
        assertEquals(401, standIn.delete("alice", "/rest/badge/1.0/badges/custom.java.expert").status);
    }
}
