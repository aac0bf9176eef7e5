/*
 * Checks that the version endpoint gives administrators the plugin's version in a message and
 * gives a plain user 401, on its own StandIn that try-with-resources closes.
 */
package com.cybevik.confluence.plugin.badge.rest;

import static org.junit.Assert.assertEquals;

import com.cybevik.confluence.plugin.badge.StandIn;

import org.junit.Test;

public class VersionRestTest {

    @Test
    public void answersThePluginsVersionToAdministrators() throws Exception {
        try (StandIn standIn = new StandIn()) {
            assertEquals("1.0.0",
                    standIn.get("admin", "/rest/badge/1.0/version").json().get("message").asText());
            assertEquals(401, standIn.get("alice", "/rest/badge/1.0/version").status);
        }
    }
}
