/*
 * Serves GET /version, which returns the installed version of the plugin registered under
 * PLUGIN_KEY to Confluence administrators only. getVersion first runs checkAdmin, which resolves
 * the remote user through UserAccessor and checks administrator permission. It then reads the
 * version from the plugin's metadata through PluginAccessor. A non-admin gets 401; a missing
 * plugin or missing plugin information is logged and gives 500.
 */
package com.cybevik.confluence.plugin.badge.rest;

import com.cybevik.confluence.plugin.badge.objects.dto.Message;
import com.cybevik.confluence.plugin.badge.utils.Convert;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginInformation;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
@Path("/")
public class VersionRest {

    private static final Logger logger = LoggerFactory.getLogger(VersionRest.class);

    @ConfluenceImport
    private final UserAccessor userAccessor;
    @ConfluenceImport
    private final PermissionManager permissionManager;
    @ConfluenceImport
    private final PluginAccessor pluginAccessor;

    /**
     * Must match the key under which the plugin is installed, or getVersion answers 500.
     */
    private final String PLUGIN_KEY = "com.cybevik.confluence.plugin.badge";

    @Inject
    public VersionRest(final UserAccessor userAccessor,
                       final PermissionManager permissionManager,
                       final PluginAccessor pluginAccessor) {
        if (userAccessor == null) {
            throw new IllegalArgumentException("userAccessor can't be null.");
        }
        if (permissionManager == null) {
            throw new IllegalArgumentException("permissionManager can't be null.");
        }
        if (pluginAccessor == null) {
            throw new IllegalArgumentException("pluginAccessor can't be null.");
        }

        this.userAccessor = userAccessor;
        this.permissionManager = permissionManager;
        this.pluginAccessor = pluginAccessor;
    }

    /**
     * Same rule as the admin check for the badge endpoints, but it looks the name up directly
     * through UserAccessor. A null request, an empty name or an unknown user counts as not admin.
     */
    private boolean checkAdmin(final HttpServletRequest request) {
        if (request == null) {
            logger.error("request is null.");
            return false;
        }
        String userName = request.getRemoteUser();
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

    @GET
    @Path("/version")
    @Produces({MediaType.APPLICATION_JSON})
    public Response getVersion(@Context HttpServletRequest request) {
        // There is no license check here, so administrators can read the version whatever the
        // license state.
        if (!checkAdmin(request)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        Plugin plugin = pluginAccessor.getPlugin(PLUGIN_KEY);
        if (plugin == null) {
            logger.error(String.format("can't get plugin for key: '%s'.", PLUGIN_KEY));
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }

        PluginInformation info = plugin.getPluginInformation();
        if (info == null) {
            logger.error(String.format("can't get plugin information for key: '%s'.", PLUGIN_KEY));
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }

        final String version = info.getVersion();
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("version: '%s'.", version));
        }

        // The version text is wrapped in the Message DTO, so the body is a JSON object rather than
        // a bare string.
        return Response.ok().entity(new Message(version)).build();
    }
}
