/*
 * Tests the file endpoints. Images and texts are uploaded as multipart POSTs that must carry
 * TOKEN, and are read back by the id FileService gives them. Anyone can fetch an image, but only
 * administrators can fetch a text, and not through the image path either. idOf finds that id by
 * the stored name.
 */
package com.cybevik.confluence.plugin.badge.rest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cybevik.confluence.plugin.badge.StandIn;
import com.cybevik.confluence.plugin.badge.services.FileService;

import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;

public class FileRestTest {

    /** The header with which the admin pages pass the host's XSRF check. */
    private static final String[] TOKEN = {"X-Atlassian-Token", "no-check"};
    @ClassRule
    public static final StandIn standIn = new StandIn();

    /** Files are stored under their name up to the first dot. */
    private static int idOf(String name) {
        // findFirst().get() throws NoSuchElementException when no file has that name, so a failed
        // upload shows up here rather than as a wrong id.
        return standIn.bean(FileService.class).all().stream().filter(file -> name.equals(file.getName())).findFirst().get().getID();
    }

    @Test
    public void uploadsAnImageThatAnyoneCanReadBack() throws Exception {
        final byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        final StandIn.Answer uploaded = standIn.multipart("POST", "admin", "/rest/badge/1.0/file/image",
                Map.of("image", new StandIn.File("star.png", "image/png", png)), TOKEN);
        // The message lists the names of the uploaded files.
        assertEquals("File(s) uploaded: 'star.png'.", uploaded.json().get("message").asText());
        assertArrayEquals(png, standIn.get(null, "/rest/badge/1.0/file/image/" + idOf("star")).bytes);
        // An id with no file gives 404.
        assertEquals(404, standIn.get(null, "/rest/badge/1.0/file/image/99").status);
        assertEquals(401, standIn.multipart("POST", "alice", "/rest/badge/1.0/file/image",
                Map.of("image", new StandIn.File("x.png", "image/png", png)), TOKEN).status);
    }

    @Test
    public void refusesAnUploadThatAForeignPagesFormSends() throws Exception {
        // Without TOKEN both kinds of upload give 403, even for admin, and the count below checks
        // that nothing named forged was stored.
        for (String kind : new String[] {"image", "text"}) {
            assertEquals(kind, 403, standIn.multipart("POST", "admin", "/rest/badge/1.0/file/" + kind,
                    Map.of(kind, new StandIn.File("forged.png", "image/png", new byte[] {1}))).status);
        }
        assertEquals(0, standIn.bean(FileService.class).all().stream().filter(file -> "forged".equals(file.getName())).count());
    }

    @Test
    public void uploadsATextThatOnlyAdministratorsReadBack() throws Exception {
        standIn.multipart("POST", "admin", "/rest/badge/1.0/file/text",
                Map.of("text", new StandIn.File("notes.txt", "text/plain", "Grüße".getBytes("UTF-8"))), TOKEN);
        final int id = idOf("notes");
        // Sent as UTF-8 bytes, the text must read back as the same string, so the server decodes
        // it as UTF-8.
        assertEquals("Grüße", standIn.get("admin", "/rest/badge/1.0/file/text/" + id).body);
        assertEquals(401, standIn.get("alice", "/rest/badge/1.0/file/text/" + id).status);
        // nor through the image endpoint, which serves images to anyone
        assertEquals(401, standIn.get("alice", "/rest/badge/1.0/file/image/" + id).status);
        // Anonymous callers are refused the same way when asking for a text by its id.
        assertEquals(401, standIn.get(null, "/rest/badge/1.0/file/image/" + id).status);
        // An empty text file gives 204 instead of an upload message.
        assertEquals(204, standIn.multipart("POST", "admin", "/rest/badge/1.0/file/text",
                Map.of("text", new StandIn.File("empty.txt", "text/plain", new byte[0])), TOKEN).status);
    }
}
