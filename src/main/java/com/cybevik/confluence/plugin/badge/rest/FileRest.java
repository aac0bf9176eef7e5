/*
 * Stores uploaded files and serves them back by numeric id through REST endpoints under /file,
 * with text and image variants that share one upload path and one download path. An upload reads
 * the whole multipart part into memory, names it after the part name cut at the first dot, and
 * hands name, content type and bytes to FileService. A download fetches a FileAO from FileService
 * and returns its bytes under the stored content type, with headers that stop content sniffing and
 * sandbox the response. The text endpoints and both uploads need a Confluence administrator; an
 * image download needs one only when the stored type fails BadgeRest.checkImageType.
 */
package com.cybevik.confluence.plugin.badge.rest;

import com.cybevik.confluence.plugin.badge.activeobjects.FileAO;
import com.cybevik.confluence.plugin.badge.objects.dto.Message;
import com.cybevik.confluence.plugin.badge.services.FileService;
import com.cybevik.confluence.plugin.badge.utils.Convert;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;
import com.atlassian.plugins.rest.common.multipart.FilePart;
import com.atlassian.plugins.rest.common.multipart.MultipartFormParam;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
@Path("/file")
public class FileRest {
    private static final Logger logger = LoggerFactory.getLogger(FileRest.class);
    /**
     * urlImage followed by an id gives the getImage path; for example, id 7 gives
     * /rest/badge/1.0/file/image/7. The part before /file/ has to match where the REST module is
     * mounted, or such links won't resolve.
     */
    public static final String baseUrl = "/rest/badge/1.0/file/";
    public static final String urlImage = baseUrl + "image/";
    private final UserAccessor userAccessor;
    private final FileService fileService;
    @ConfluenceImport
    private final PermissionManager permissionManager;

    @Inject
    public FileRest(
            UserAccessor userAccessor,
            FileService fileService,
            PermissionManager permissionManager) {
        // Rejects null dependencies at construction, so the endpoint methods need no null checks
        // on these services.
        if (userAccessor == null) {
            throw new IllegalArgumentException("userAccessor can't be null.");
        }
        if (fileService == null) {
            throw new IllegalArgumentException("fileService can't be null.");
        }
        if (permissionManager == null) {
            throw new IllegalArgumentException("permissionManager can't be null.");
        }

        this.userAccessor = userAccessor;
        this.fileService = fileService;
        this.permissionManager = permissionManager;
    }

    @GET
    @Path("/text/{id}")
    @Produces({MediaType.TEXT_PLAIN})
    public Response getText(@PathParam("id") int id, @Context HttpServletRequest request) {
        if (!checkAdmin(request)) return Response.status(Response.Status.UNAUTHORIZED).build();
        // The lookup runs only after the admin check; a missing id returns 404 with a plain-text
        // message from getFile.
        return getFile(id, fileService.get(id));
    }

    @POST
    @Path("/text")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
    public Response uploadText(@MultipartFormParam("text") FilePart filePart, @Context HttpServletRequest request) {
        if (!checkAdmin(request)) return Response.status(Response.Status.UNAUTHORIZED).build();
        return uploadFile(filePart);
    }

    // images are served without an admin check; any other file needs the admin check of the text endpoint
    @GET
    @Path("/image/{id}")
    @Produces({"image/svg", "image/svg+xml", "image/png", "image/jpeg"})
    public Response getImage(@PathParam("id") int id, @Context HttpServletRequest request) {
        final FileAO fileAO = fileService.get(id);
        // The admin check runs only for a found file whose type is null or rejected by
        // BadgeRest.checkImageType; an unknown id skips the check and falls through to 404 in
        // getFile.
        if (fileAO != null && (fileAO.getType() == null || !BadgeRest.checkImageType(fileAO.getType())) && !checkAdmin(request))
            return Response.status(Response.Status.UNAUTHORIZED).build();
        return getFile(id, fileAO);
    }

    @POST
    @Path("/image")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
    public Response uploadImage(@MultipartFormParam("image") FilePart filePart, @Context HttpServletRequest request) {
        if (!checkAdmin(request)) return Response.status(Response.Status.UNAUTHORIZED).build();
        return uploadFile(filePart);
    }

    /**
     * Each failure path logs and returns false instead of throwing, so callers turn a missing
     * request, a user name that Convert.isEmpty accepts, or an unknown user into a 401.
     */
    private boolean checkAdmin(HttpServletRequest request) {
        if (request == null) {
            logger.error("request is null.");
            return false;
        }
        final String userName = request.getRemoteUser();
        if (Convert.isEmpty(userName)) {
            logger.error(String.format("userName is empty: '%s'.", userName));
            return false;
        }
        final ConfluenceUser user = userAccessor.getUserByName(userName);
        if (user == null) {
            logger.error(String.format("can't find ConfluenceUser for userName: '%s'.", userName));
            return false;
        }
        return permissionManager.isConfluenceAdministrator(user);
    }

    // stores the file under its name up to the first dot
    private Response uploadFile(FilePart filePart) {
        // Example: a part named logo.v2.png is stored as logo, and a part named readme with no dot
        // keeps its whole name.
        String fileName = filePart.getName().split("\\.")[0];
        return uploadFile(filePart, fileName);
    }

    private Response uploadFile(FilePart filePart, String fileName) {
        if (logger.isDebugEnabled())
            logger.debug(
                    "UploadFile Name: '{}', ContentType: '{}', Size: '{}'.", fileName, filePart.getContentType(), filePart.getSize());

        try (InputStream input = filePart.getInputStream()) {
            // Reads the entire part into one array, so memory use grows with the upload size.
            byte[] fileData = input.readAllBytes();
            // An empty part is refused with 204 before FileService is called, so nothing is stored
            // for it.
            if (fileData.length <= 0) {
                logger.error(String.format("No Content found in file '%s'.", fileName));
                return Response.status(Response.Status.NO_CONTENT).build();
            }

            fileService.add(fileName, filePart.getContentType(), fileData);
        } catch (IOException e) {
            String message = String.format("can't read file: '%s'.", fileName);
            logger.error(message, e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(new Message(message)).build();
        }

        // The reply names the part as sent, extension included, not the shortened name it was
        // stored under.
        return Response.ok(new Message(String.format("File(s) uploaded: '%s'.", filePart.getName()))).build();
    }

    private Response getFile(int id, FileAO fileAO) {
        if (fileAO == null) {
            String message = String.format("No File found with id: %d.", id);
            logger.error(message);
            return Response.status(Response.Status.NOT_FOUND).entity(message).build();
        }

        // The stored type becomes the response media type. nosniff makes the browser keep that
        // type, and the sandboxing CSP with default-src 'none' blocks scripts and loads of further
        // resources when the content is opened directly.
        return Response.ok(fileAO.getData(), fileAO.getType())
                .header("X-Content-Type-Options", "nosniff")
                .header("Content-Security-Policy", "default-src 'none'; style-src 'unsafe-inline'; sandbox")
                .build();
    }
}
