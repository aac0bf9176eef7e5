/*
 * Exposes REST endpoints under /confListener that switch the Confluence event listener off and on,
 * wipe the stored events, read stored events for a time span and fill the store with sample
 * events. Each endpoint first looks up the request's remote user through UserAccessor and asks
 * PermissionManager whether that user is a Confluence administrator. If not, it logs the name and
 * answers 401. Only after that check does a method call ConfluenceEventListener or EventService,
 * so no other user reaches those services through this class.
 */
package com.cybevik.confluence.plugin.badge.rest;

import com.cybevik.confluence.plugin.badge.listener.confluence.ConfluenceEventListener;
import com.cybevik.confluence.plugin.badge.objects.dto.EventRow;
import com.cybevik.confluence.plugin.badge.objects.dto.Message;
import com.cybevik.confluence.plugin.badge.services.EventService;
import com.cybevik.confluence.plugin.badge.utils.DateUtils;
import com.atlassian.confluence.api.service.accessmode.ReadOnlyAccessBlocked;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
@Path("/confListener")
public class ConfluenceListenerRest {
    private static final Logger log = LoggerFactory.getLogger(ConfluenceListenerRest.class);
    private final ConfluenceEventListener confluenceEventListener;
    private final EventService eventService;
    @ConfluenceImport
    private final PermissionManager permissionManager;
    @ConfluenceImport
    private final UserAccessor userAccessor;

    @Inject
    public ConfluenceListenerRest(ConfluenceEventListener confluenceEventListener,
                                  EventService eventService,
                                  PermissionManager permissionManager,
                                  UserAccessor userAccessor) {
        this.confluenceEventListener = confluenceEventListener;
        this.eventService = eventService;
        this.permissionManager = permissionManager;
        this.userAccessor = userAccessor;
    }

    @PUT
    @ReadOnlyAccessBlocked
    @Path("/disable")
    @Produces(MediaType.APPLICATION_JSON)
    public Response disable(@Context HttpServletRequest request) {
        if (!checkAdmin(request.getRemoteUser())) {
            // The logged name is the raw servlet remote user, which is null for an anonymous
            // request.
            log.error("Unauthorized User request: '{}'.", request.getRemoteUser());
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }
        confluenceEventListener.disable();
        return Response.ok(new Message("disabled")).build();
    }

    @PUT
    @ReadOnlyAccessBlocked
    @Path("/enable")
    @Produces(MediaType.APPLICATION_JSON)
    public Response enable(@Context HttpServletRequest request) {
        if (!checkAdmin(request.getRemoteUser())) {
            log.error("Unauthorized User request: '{}'.", request.getRemoteUser());
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }
        confluenceEventListener.enable();
        return Response.ok(new Message("enabled")).build();
    }

    /**
     * Resolves the name to a ConfluenceUser and asks PermissionManager on every call with nothing
     * cached here, so permission changes in Confluence apply to the next request.
     */
    private boolean checkAdmin(String userName) {
        ConfluenceUser confluenceUser = userAccessor.getUserByName(userName);
        return permissionManager.isConfluenceAdministrator(confluenceUser);
    }

    @DELETE
    @ReadOnlyAccessBlocked
    @Path("/deleteAll")
    @Produces(MediaType.APPLICATION_JSON)
    public Response deleteAll(@Context HttpServletRequest request) {
        if (!checkAdmin(request.getRemoteUser())) {
            log.error("Unauthorized User request: '{}'.", request.getRemoteUser());
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }
        // Asks EventService to delete all events in one call; nothing here limits it by time span
        // or asks for confirmation.
        eventService.deleteAll();

        return Response.ok(new Message("all deleted")).build();
    }

    /**
     * Absent query parameters bind to 0 for these primitive types, so a call that sets only from
     * and to has limit 0 and takes the unlimited branch below.
     */
    @GET
    @Path("/eventsTable")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getEventsTable(@QueryParam("from") long from,
                                   @QueryParam("to") long to,
                                   @QueryParam("limit") int limit,
                                   @Context HttpServletRequest request) {
        if (!checkAdmin(request.getRemoteUser())) {
            log.error("Unauthorized User request: '{}'.", request.getRemoteUser());
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }
        // a limit below 1 means no limit
        List<EventRow> result;
        // Example: limit=0 or limit=-5 both call the two-argument overload, while limit=50 passes
        // 50 on to EventService.
        if (limit < 1) {
            result = eventService.getEventsTable(from, to);
        } else {
            result = eventService.getEventsTable(from, to, limit);
        }
        return Response.ok(result).build();
    }

    @POST
    @ReadOnlyAccessBlocked
    @Path("/testdata")
    @Produces(MediaType.APPLICATION_JSON)
    public Response testdata(@Context HttpServletRequest request) {
        if (!checkAdmin(request.getRemoteUser())) {
            log.error("Unauthorized User request: '{}'.", request.getRemoteUser());
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        // 11 different days back from 0 - 10 and 110 events or 10 events per day
        for (int i = 0; i < 110; i++) {
            // Example: i=23 gives 23 % 11 = 1, so event_23 is dated one day back; i = 0, 11, 22
            // and so on all get an offset of 0 days.
            eventService.add("event_" + i, DateUtils.daysBackInMillis(i % 11));
        }

        return Response.ok(new Message("testdata generated")).build();
    }


}
