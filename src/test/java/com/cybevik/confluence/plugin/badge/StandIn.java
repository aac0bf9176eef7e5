/*
 * Starts a Host on a free port with the given replacement objects, hands out beans from its
 * context, and sends HTTP requests to it as a chosen user. Every request goes through one
 * HttpClient: the public methods set the method and body, and send adds the URI, any extra headers
 * and Basic credentials. Answers keep the status, the raw bytes and their UTF-8 text. As a class
 * rule it closes the host after the test class; an instance opened inside a test needs
 * try-with-resources.
 */
package com.cybevik.confluence.plugin.badge;

import com.atlassian.upm.api.license.PluginLicenseManager;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Optional;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.rules.ExternalResource;

import standin.Host;

/**
 * The plugin started in the Confluence stand-in on a free port, and HTTP calls to it as a signed-in user. As a
 * class rule it stops after the test class.
 */
public final class StandIn extends ExternalResource implements AutoCloseable {

    /** A Marketplace licensing answer that holds a valid licence: for tests only. */
    public static final PluginLicenseManager LICENSED = () -> Optional.of(() -> true);

    public final Host host;
    private final HttpClient http = HttpClient.newHttpClient();

    /**
     * A failed start is rethrown unchecked, so an instance can be built in a static field
     * initializer such as a class rule.
     */
    public StandIn(Object... replacements) {
        try {
            this.host = new Host(0, replacements);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * LICENSED goes first and the caller's objects follow in order: licensed(x, y) hands Host
     * {LICENSED, x, y}.
     */
    public static StandIn licensed(Object... more) {
        final Object[] replacements = new Object[more.length + 1];
        replacements[0] = LICENSED;
        System.arraycopy(more, 0, replacements, 1, more.length);
        return new StandIn(replacements);
    }

    public <T> T bean(Class<T> type) {
        return host.context().getBean(type);
    }

    /** A file field of a multipart form. */
    public static final class File {
        final String name;
        final String type;
        final byte[] data;

        public File(String name, String type, byte[] data) {
            this.name = name;
            this.type = type;
            this.data = data;
        }
    }

    public static final class Answer {
        public final int status;
        public final byte[] bytes;
        public final String body;

        Answer(int status, byte[] bytes) {
            this.status = status;
            this.bytes = bytes;
            this.body = new String(bytes, StandardCharsets.UTF_8);
        }

        public JsonNode json() throws Exception {
            return new ObjectMapper().readTree(body);
        }

        @Override
        public String toString() {
            return status + " " + body;
        }
    }

    public Answer get(String user, String path) throws Exception {
        return send(user, path, HttpRequest.newBuilder().GET());
    }

    public Answer post(String user, String path) throws Exception {
        return call("POST", user, path);
    }

    public Answer delete(String user, String path) throws Exception {
        return call("DELETE", user, path);
    }

    /** A request without a body; headers as name, value pairs. */
    public Answer call(String method, String user, String path, String... headers) throws Exception {
        // headers alternate name and value: call("PUT", "admin", path, "Accept",
        // "application/json") adds one Accept header. The body is empty.
        return send(user, path, HttpRequest.newBuilder().method(method, HttpRequest.BodyPublishers.noBody()), headers);
    }

    public Answer putJson(String user, String path, String json) throws Exception {
        return send(user, path, HttpRequest.newBuilder().header("Content-Type", "application/json")
                .PUT(HttpRequest.BodyPublishers.ofString(json)));
    }

    /** A multipart form: String values are fields, File values files; headers as name, value pairs. */
    public Answer multipart(String method, String user, String path, Map<String, Object> form, String... headers) throws Exception {
        // nanoTime gives each form its own boundary. A form with a = "1" and boundary B becomes
        // --B, CRLF, Content-Disposition: form-data; name="a", CRLF, CRLF, 1, CRLF, and then --B--
        // and CRLF.
        final String boundary = "----standin" + System.nanoTime();
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Map.Entry<String, Object> field : form.entrySet()) {
            body.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"")
                    .getBytes(StandardCharsets.UTF_8));
            // A File part adds filename and Content-Type headers and then its raw bytes; any other
            // value is written as its text in UTF-8, and a null value as the word null.
            if (field.getValue() instanceof File) {
                final File file = (File) field.getValue();
                body.writeBytes(("; filename=\"" + file.name + "\"\r\nContent-Type: " + file.type + "\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                body.writeBytes(file.data);
            } else {
                body.writeBytes(("\r\n\r\n" + field.getValue()).getBytes(StandardCharsets.UTF_8));
            }
            body.writeBytes("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        body.writeBytes(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return send(user, path, HttpRequest.newBuilder().header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .method(method, HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())), headers);
    }

    private Answer send(String user, String path, HttpRequest.Builder request, String... headers) throws Exception {
        // path is appended to the base URL as given, so it starts with a slash and carries an
        // already encoded query; URI.create throws on characters such as spaces.
        request.uri(URI.create(host.baseUrl() + path));
        if (headers.length > 0) {
            // Builder.headers throws when given an odd number of strings.
            request.headers(headers);
        }
        // A null user sends no Authorization header, as an anonymous request; otherwise the user
        // name and a fixed password go Base64-encoded as Basic credentials.
        if (user != null) {
            request.header("Authorization", "Basic "
                    + Base64.getEncoder().encodeToString((user + ":secret").getBytes(StandardCharsets.UTF_8)));
        }
        // Non-2xx answers come back as Answers, not as exceptions, so tests assert on the status.
        final HttpResponse<byte[]> response = http.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
        return new Answer(response.statusCode(), response.body());
    }

    @Override
    public void close() throws Exception {
        host.close();
    }

    /**
     * JUnit calls after once the class is done; close's checked exception is wrapped because after
     * cannot throw one.
     */
    @Override
    protected void after() {
        try {
            close();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
