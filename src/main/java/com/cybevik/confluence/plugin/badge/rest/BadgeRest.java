/*
 * Serves the badge administration REST resource under /badges, and every endpoint first requires
 * the remote user to be a Confluence administrator, answering 401 otherwise. Create and update
 * read multipart form fields and pass them through validateBadge. They store each non-empty image
 * through FileService as a file URL, then hand the badge and the caller's locale to BadgeService,
 * which keeps the localized name and description. Read endpoints turn stored BadgeAO rows into
 * Badge DTOs with text for the caller's locale. Further endpoints enable or disable all badges, or
 * delete one whose id contains custom.
 */
package com.cybevik.confluence.plugin.badge.rest;

import com.cybevik.confluence.plugin.badge.activeobjects.BadgeAO;
import com.cybevik.confluence.plugin.badge.objects.dto.Badge;
import com.cybevik.confluence.plugin.badge.objects.dto.Message;
import com.cybevik.confluence.plugin.badge.services.BadgeService;
import com.cybevik.confluence.plugin.badge.services.FileService;
import com.cybevik.confluence.plugin.badge.utils.BadgeUtils;
import com.atlassian.annotations.security.XsrfProtectionExcluded;
import com.atlassian.confluence.api.service.accessmode.ReadOnlyAccessBlocked;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;
import com.atlassian.plugins.rest.common.multipart.FilePart;
import com.atlassian.plugins.rest.common.multipart.MultipartFormParam;
import com.atlassian.sal.api.message.I18nResolver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("sonarsource:java:S112")
@Named
@Path("/badges")
public class BadgeRest {

    /**
     * Shared by all endpoints; rejected requests are logged at error level, and per-field details
     * only when debug is enabled.
     */
    private static final Logger logger = LoggerFactory.getLogger(BadgeRest.class);

    private final UserAccessor userAccessor;

    private final BadgeService badgeService;

    private final FileService fileService;

    private final I18nResolver i18n;

    private final LocaleManager localeManager;

    /**
     * Both managers come from the host Confluence through the Spring scanner import;
     * permissionManager decides admin access in checkAdmin, settingsManager supplies the base URL
     * used by addContextPath.
     */
    @ConfluenceImport
    private final PermissionManager permissionManager;

    @ConfluenceImport
    private final SettingsManager settingsManager;

    /**
     * All seven collaborators arrive by constructor injection and are kept unchanged for the
     * lifetime of the resource.
     */
    @Inject
    public BadgeRest(UserAccessor userAccessor,
                     BadgeService badgeService,
                     FileService fileService,
                     I18nResolver i18n,
                     LocaleManager localeManager,
                     PermissionManager permissionManager,
                     SettingsManager settingsManager)
    {
        this.userAccessor       =   userAccessor;
        this.badgeService       =   badgeService;
        this.fileService        =   fileService;
        this.i18n               =   i18n;
        this.localeManager      =   localeManager;
        this.permissionManager  =   permissionManager;
        this.settingsManager    =   settingsManager;
    }

    /**
     * Strict ordering: bronze 5, silver 10, gold 20 gives true, while 5, 5, 20 gives false because
     * equal neighbours are rejected.
     */
    public static boolean checkThresholdsOrder(int bronze, int silver, int gold) {
        return (bronze < silver && silver < gold);
    }

    /**
     * Every threshold must be at least 1; bronze 0, silver 10, gold 20 gives false.
     */
    public static boolean checkThresholdsPositive(int bronze, int silver, int gold) {
        return (0 < bronze && 0 < silver && 0 < gold);
    }

    /**
     * Exact, case-sensitive match against four content types, so image/gif or IMAGE/PNG gives
     * false; the argument must be non-null because equals is called on it.
     */
    public static boolean checkImageType(String type) {
        return (type.equals("image/svg") || type.equals("image/svg+xml") || type.equals("image/png") || type.equals("image/jpeg"));
    }

    /**
     * Runs the checks in a fixed order (thresholds parse, thresholds positive, thresholds ordered,
     * then each image type) and returns the first failure as a 400 with a Message. It returns 200
     * with Message ok when all pass, and createBadge and updateBadge test only that status. The
     * name, description and enabled parts are accepted but not examined.
     */
    @SuppressWarnings("checkstyle:FinalParameters")
    public Response validateBadge(
            @MultipartFormParam("name")             FilePart name,
            @MultipartFormParam("description")      FilePart description,
            @MultipartFormParam("enabled")          FilePart enabled,
            @MultipartFormParam("thresholdBronze")  FilePart thresholdBronze,
            @MultipartFormParam("thresholdSilver")  FilePart thresholdSilver,
            @MultipartFormParam("thresholdGold")    FilePart thresholdGold,
            @MultipartFormParam("bronzeImage")      FilePart bronzeImage,
            @MultipartFormParam("silverImage")      FilePart silverImage,
            @MultipartFormParam("goldImage")        FilePart goldImage,
            @MultipartFormParam("neutralImage")     FilePart neutralImage

    ) {

        // thresholds are whole numbers
        try {
            // Parsed only to detect failure; the results are discarded and each value is parsed
            // again below. Input such as abc, 1.5 or 2147483648 (beyond int range) throws and ends
            // in a 400.
            Integer.parseInt(thresholdBronze.getValue());
            Integer.parseInt(thresholdSilver.getValue());
            Integer.parseInt(thresholdGold.getValue());
        } catch (NumberFormatException e) {
            logger.error("Thresholds unacceptable. Bronze '{}', Silver '{}', Gold '{}'.", thresholdBronze.getValue(), thresholdSilver.getValue(), thresholdGold.getValue());
            return Response.status(Response.Status.BAD_REQUEST).entity(new Message(i18n.getText("badges.thresholds.unacceptable"))).build();
        }

        // thresholds > 0
        if(!checkThresholdsPositive(
                Integer.parseInt(thresholdBronze.getValue()),
                Integer.parseInt(thresholdSilver.getValue()),
                Integer.parseInt(thresholdGold.getValue())
                )) {

            // Reached for inputs such as bronze 0 or any negative value; parsing cannot fail here
            // because the block above already parsed all three.
            logger.error("Thresholds unacceptable. Bronze '{}', Silver '{}', Gold '{}'.", thresholdBronze.getValue(), thresholdSilver.getValue(), thresholdGold.getValue());
            return Response.status(Response.Status.BAD_REQUEST).entity(new Message("Thresholds must be greater than zero.")).build();
        }

        // Bronze Threshold < Silver Threshold < Gold Threshold
        if(!checkThresholdsOrder(
                Integer.parseInt(thresholdBronze.getValue()),
                Integer.parseInt(thresholdSilver.getValue()),
                Integer.parseInt(thresholdGold.getValue())
            )) {

                // Reached for inputs such as bronze 10, silver 5, gold 20, which are positive but
                // out of order.
                logger.error("Thresholds unacceptable. Bronze '{}', Silver '{}', Gold '{}'.", thresholdBronze.getValue(), thresholdSilver.getValue(), thresholdGold.getValue());
                return Response.status(Response.Status.BAD_REQUEST).entity(new Message(i18n.getText("badges.thresholds.unacceptable"))).build();
        }

        // ImageType == 'image/svg' || 'image/svg+xml' || 'image/png' || 'image/jpeg';
        if(bronzeImage.getSize() > 0 && !checkImageType(bronzeImage.getContentType())) {

            // Reached only when the part has content and its type is none of the four; an empty
            // part (size 0) means no image was sent and skips the check, as do the silver, gold
            // and neutral blocks below.
            logger.error("BronzeImage unsupported. ContentType: '{}'.", bronzeImage.getContentType());
            return Response.status(Response.Status.BAD_REQUEST).entity(new Message(i18n.getText("badges.bronze.image.unsupported"))).build();
        }

        if(silverImage.getSize() > 0 && !checkImageType(silverImage.getContentType())) {

            logger.error("SilverImage unsupported. ContentType: '{}'.", silverImage.getContentType());
            return Response.status(Response.Status.BAD_REQUEST).entity(new Message(i18n.getText("badges.silver.image.unsupported"))).build();
        }

        if(goldImage.getSize() > 0 && !checkImageType(goldImage.getContentType())) {

            logger.error("GoldImage unsupported. ContentType: '{}'.", goldImage.getContentType());
            return Response.status(Response.Status.BAD_REQUEST).entity(new Message(i18n.getText("badges.gold.image.unsupported"))).build();
        }

        if(neutralImage.getSize() > 0 && !checkImageType(neutralImage.getContentType())) {

            logger.error("NeutralImage unsupported. ContentType: '{}'.", neutralImage.getContentType());
            return Response.status(Response.Status.BAD_REQUEST).entity(new Message(i18n.getText("badges.neutral.image.unsupported"))).build();
        }

        // The OK status is the success signal callers compare against; the message body itself is
        // not inspected.
        return Response.status(Response.Status.OK).entity(new Message("ok")).build();
    }

    /**
     * PUT on /badges itself creates a badge; it is excluded from the XSRF token check, so
     * multipart form posts need no token header.
     */
    @PUT
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces({MediaType.APPLICATION_JSON })
    @XsrfProtectionExcluded
    public Response createBadge(

                            @MultipartFormParam("badge-id")         FilePart id,
                            @MultipartFormParam("name")             FilePart name,
                            @MultipartFormParam("description")      FilePart description,
                            @MultipartFormParam("enabled")          FilePart enabled,
                            @MultipartFormParam("thresholdBronze")  FilePart thresholdBronze,
                            @MultipartFormParam("thresholdSilver")  FilePart thresholdSilver,
                            @MultipartFormParam("thresholdGold")    FilePart thresholdGold,
                            @MultipartFormParam("bronzeImage")      FilePart bronzeImage,
                            @MultipartFormParam("silverImage")      FilePart silverImage,
                            @MultipartFormParam("goldImage")        FilePart goldImage,
                            @MultipartFormParam("neutralImage")     FilePart neutralImage,
                            @Context                                HttpServletRequest request
                        ) {

        // is ConfluenceAdmin
        if(!checkAdmin(request.getRemoteUser())) {

            // Anonymous or non-admin callers get 401 with no body.
            logger.error("Unauthorized User request: '{}'.", request.getRemoteUser());
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        // is ID free (does not already exist)
        String customId = ("custom."+id.getValue());
        // The submitted id is namespaced with a custom. prefix, so badge-id team becomes
        // custom.team, which is the marker deleteBadge later requires. A non-null lookup means the
        // id is taken and the request ends with 409.
        BadgeAO badgeAO = badgeService.get(customId);
        if(badgeAO != null) {
            logger.error("Badge id already exists.");
            return Response.status(Response.Status.CONFLICT).entity(new Message(i18n.getText("badges.id.already.exists"))).build();
        }

        // validate and return error response, if data is not valid
        Response validationResult = validateBadge(name, description, enabled, thresholdBronze, thresholdSilver, thresholdGold, bronzeImage, silverImage, goldImage, neutralImage);
        // Validation runs after the conflict check, so a duplicate id answers 409 even when the
        // thresholds are also invalid.
        if(validationResult.getStatus() != Response.Status.OK.getStatusCode()) {
            return validationResult;
        }

        Badge badge = new Badge();

        badge.setId(customId);
        // Integer.valueOf cannot throw here because validateBadge has already parsed these values.
        badge.setThresholdBronze(Integer.valueOf(thresholdBronze.getValue()));
        badge.setThresholdSilver(Integer.valueOf(thresholdSilver.getValue()));
        badge.setThresholdGold(Integer.valueOf(thresholdGold.getValue()));


        // Takes the bytes of a value read as ISO-8859-1 and reads them again as UTF-8. For
        // example, é sent as UTF-8 bytes C3 A9 and read as Latin-1 shows as Ã©; re-encoding gives
        // C3 A9 again, and decoding that as UTF-8 gives é.
        String nameUtf = new String(name.getValue().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        String descUtf = new String(description.getValue().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);

        if(logger.isDebugEnabled()) {
            logger.debug("NameUtf: '{}'.", nameUtf);
            logger.debug("DescUtf: '{}'.", descUtf);
        }

        badge.setName(nameUtf);
        badge.setDescription(descUtf);
        // Boolean.valueOf yields true only for true in any letter case; values such as on, 1 or
        // yes give false.
        badge.setEnabled(Boolean.valueOf(enabled.getValue()));

        if(bronzeImage.getSize() > 0) {

            try {
                // The image is stored first, and the URL is built from the ID of the new file
                // record; the size check above means only parts with content are stored.
                badge.setBronzeImage("/rest/badge/1.0/file/image/" + fileService.add(bronzeImage).getID());
            } catch (IOException e) {
                logger.error("IOException reading BronzeImage. Exception: '{}'.", e);
                // Returning here stops before badgeService.add, so no badge row is created for
                // this request.
                return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(new Message(i18n.getText("badges.bronze.image.unreadable"))).build();

            }
        }

        if(silverImage.getSize() > 0) {

            try {
                badge.setSilverImage("/rest/badge/1.0/file/image/" + fileService.add(silverImage).getID());
            } catch (IOException e) {
                logger.error("IOException reading SilverImage. Exception: '{}'.", e);
                return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(new Message(i18n.getText("badges.silver.image.unreadable"))).build();

            }
        }

        if(goldImage.getSize() > 0) {

            try {
                badge.setGoldImage("/rest/badge/1.0/file/image/" + fileService.add(goldImage).getID());
            } catch (IOException e) {
                logger.error("IOException reading GoldImage. Exception: '{}'.", e);
                return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(new Message(i18n.getText("badges.gold.image.unreadable"))).build();

            }
        }

        if(neutralImage.getSize() > 0) {

            try {
                badge.setNeutralImage("/rest/badge/1.0/file/image/" + fileService.add(neutralImage).getID());
            } catch (IOException e) {
                logger.error("IOException reading NeutralImage. Exception: '{}'.", e);
                return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(new Message(i18n.getText("badges.neutral.image.unreadable"))).build();

            }
        }

        // The caller's locale is resolved from the remote user and passed with the badge, so the
        // name and description are recorded against that locale.
        BadgeAO result = badgeService.add(badge, getLocale(request.getRemoteUser()));

        // The stored row is fetched again by the ID that add returned. The response carries the
        // submitted name and description rather than text read back from the service.
        return Response.ok(new Badge(badgeService.get(result.getID()), badge.getName(), badge.getDescription())).build();
    }

    /**
     * The path id is used exactly as given, with no custom. prefix added, so built-in badges can
     * be updated as well as custom ones.
     */
    @PUT
    @Path("/{id}")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces({MediaType.APPLICATION_JSON })
    @XsrfProtectionExcluded
    public Response updateBadge(
                                    @PathParam(value = "id")            String id,
                                    @MultipartFormParam("name")         FilePart name,
                                    @MultipartFormParam("description")  FilePart description,
                                    @MultipartFormParam("enabled")      FilePart enabled,
                                    @MultipartFormParam("thresholdBronze")  FilePart thresholdBronze,
                                    @MultipartFormParam("thresholdSilver")  FilePart thresholdSilver,
                                    @MultipartFormParam("thresholdGold")    FilePart thresholdGold,
                                    @MultipartFormParam("bronzeImage")      FilePart bronzeImage,
                                    @MultipartFormParam("silverImage")      FilePart silverImage,
                                    @MultipartFormParam("goldImage")        FilePart goldImage,
                                    @MultipartFormParam("neutralImage")     FilePart neutralImage,
                                    @Context                                HttpServletRequest request
                                ) {

        // is ConfluenceAdmin
        if(!checkAdmin(request.getRemoteUser())) {

            logger.error("Unauthorized User request: '{}'.", request.getRemoteUser());
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        // does the badge exist
        BadgeAO badgeAO = badgeService.get(id);
        // An unknown id gives 404 before any validation, so invalid form data for a missing badge
        // still reports 404.
        if(badgeAO == null) {
            logger.debug("BadgeAO is null.");
            return Response.status(Response.Status.NOT_FOUND).build();
        }

        // validate and return error response, if data is not valid
        Response validationResult = validateBadge(name, description, enabled, thresholdBronze, thresholdSilver, thresholdGold, bronzeImage, silverImage, goldImage, neutralImage);
        // Any non-OK result from validateBadge is returned unchanged, keeping its 400 status and
        // message.
        if(validationResult.getStatus() != Response.Status.OK.getStatusCode()) {
            return validationResult;
        }

        // parseBoolean treats only true (in any case) as true; parseInt is safe after validation.
        badgeAO.setEnabled(Boolean.parseBoolean(enabled.getValue()));
        badgeAO.setThresholdBronze(Integer.parseInt(thresholdBronze.getValue()));
        badgeAO.setThresholdSilver(Integer.parseInt(thresholdSilver.getValue()));
        badgeAO.setThresholdGold(Integer.parseInt(thresholdGold.getValue()));

        if(logger.isDebugEnabled()) {
            logger.debug("Enabled: '{}'.", enabled.getValue());
            logger.debug("ThresholdBronze: '{}'.", thresholdBronze.getValue());
            logger.debug("ThresholdSilver: '{}'.", thresholdSilver.getValue());
            logger.debug("ThresholdGold: '{}'.", thresholdGold.getValue());
        }

        // An image is replaced only when a new part has content; an empty part leaves the badge's
        // current image URL untouched.
        if(bronzeImage.getSize() > 0) {

            try {
                badgeAO.setBronzeImage("/rest/badge/1.0/file/image/" + fileService.add(bronzeImage).getID());
            } catch (IOException e) {
                logger.error("IOException reading BronzeImage.", e);
                // Returning here skips badgeService.update below, and the method gives 500 with a
                // localized message.
                return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(new Message(i18n.getText("badges.bronze.image.unreadable"))).build();
            }
        }

        if(silverImage.getSize() > 0) {

            try {
                badgeAO.setSilverImage("/rest/badge/1.0/file/image/" + fileService.add(silverImage).getID());
            } catch (IOException e) {
                logger.error("IOException reading SilverImage.", e);
                return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(new Message(i18n.getText("badges.silver.image.unreadable"))).build();
            }
        }

        if(goldImage.getSize() > 0) {

            try {
                badgeAO.setGoldImage("/rest/badge/1.0/file/image/" + fileService.add(goldImage).getID());
            } catch (IOException e) {
                logger.error("IOException reading GoldImage.", e);
                return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(new Message(i18n.getText("badges.gold.image.unreadable"))).build();
            }
        }

        if(neutralImage.getSize() > 0) {

            try {
                badgeAO.setNeutralImage("/rest/badge/1.0/file/image/" + fileService.add(neutralImage).getID());
            } catch (IOException e) {
                logger.error("IOException reading NeutralImage.", e);
                return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(new Message(i18n.getText("badges.neutral.image.unreadable"))).build();
            }
        }

        // Same ISO-8859-1 to UTF-8 re-reading as in createBadge, so multibyte characters in the
        // name and description are restored before they are stored.
        String nameUtf = new String(name.getValue().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        String descUtf = new String(description.getValue().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);

        if(logger.isDebugEnabled()) {
            logger.debug("NameUtf: '{}'.", nameUtf);
            logger.debug("DescUtf: '{}'.", descUtf);
        }

        // The edited row and the new text go to the service together with the caller's locale. The
        // text is then read back for that same locale, so the response shows what the service
        // holds rather than the raw input.
        badgeService.update(badgeAO, getLocale(request.getRemoteUser()), nameUtf, descUtf);
        String nameBadge = badgeService.getName(id, getLocale(request.getRemoteUser()));
        String descBadge = badgeService.getDesc(id, getLocale(request.getRemoteUser()));

        if(logger.isDebugEnabled()) {
            logger.debug("Name from DB: '{}'.", nameBadge);
            logger.debug("Desc from DB: '{}'.", descBadge);
        }

        // The row is fetched again after the update so the response reflects the stored enabled
        // flag, thresholds and image URLs.
        return Response.ok(new Badge(badgeService.get(id), nameBadge, descBadge)).build();
    }

    /**
     * Single-badge read for admins; 404 when the id has no row.
     */
    @GET
    @Path("/{id}")
    @Produces({MediaType.APPLICATION_JSON})
    public Response getBadge(@PathParam(value = "id") String id, @Context HttpServletRequest request) {

        // is ConfluenceAdmin
        if(!checkAdmin(request.getRemoteUser())) {

            logger.error("Unauthorized User request: '{}'.", request.getRemoteUser());
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        BadgeAO badgeAO = badgeService.get(id);
        if(badgeAO == null) {

            logger.error("BadgeAO is null.");
            return Response.status(Response.Status.NOT_FOUND).build();
        }

        if(logger.isDebugEnabled()) {
            logger.debug("BadgeAO: '{}'.", BadgeUtils.badgeAOToString(badgeAO));
        }

        // Name and description are looked up per id and caller locale; each call resolves the
        // locale again from the user name.
        String name = badgeService.getName(id,  getLocale(request.getRemoteUser()));
        String desc = badgeService.getDesc(id,  getLocale(request.getRemoteUser()));

        if(logger.isDebugEnabled()) {
            logger.debug("Name from DB: '{}'.", name);
            logger.debug("Desc from DB: '{}'.", desc);
        }

        Badge result = new Badge(badgeAO, name, desc);
        return Response.ok(result).build();
    }

    /**
     * Builds an unsaved template badge in memory. The language of the caller's locale picks the
     * content: de gives the de variant, and any other language, such as fr, gives en.
     */
    @GET
    @Path("/default")
    @Produces({MediaType.APPLICATION_JSON})
    public Response getDefaultBadge(@PathParam(value = "id") String id, @Context HttpServletRequest request) {

        if(!checkAdmin(request.getRemoteUser())) {

            logger.error("Unauthorized User request: '{}'.", request.getRemoteUser());
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        Badge result = new Badge();

        String language = getLocale(request.getRemoteUser()).getLanguage();

        switch(language) {
            case "de":
                result.de();
                break;
            default:
                result.en();
                break;
        }

        // Image paths are made absolute with the instance base URL before the template is
        // returned.
        addContextPath(result);
        return Response.ok(result).build();
    }

    /**
     * Prepends the global base URL to each of the four image paths, so base B and path /img/x
     * gives B/img/x. Calling it twice on one badge would prefix the base twice.
     */
    private void addContextPath(Badge badge) {

        if(badge == null) {
            return;
        }

        String contextPath = settingsManager.getGlobalSettings().getBaseUrl();
        badge.setBronzeImage(contextPath + badge.getBronzeImage());
        badge.setSilverImage(contextPath + badge.getSilverImage());
        badge.setGoldImage(contextPath + badge.getGoldImage());
        badge.setNeutralImage(contextPath + badge.getNeutralImage());
    }

    /**
     * Lists every stored badge for admins, each with text for the caller's locale; an empty store
     * yields an empty JSON array.
     */
    @GET
    @Produces({MediaType.APPLICATION_JSON })
    public Response getAllBadges(@Context HttpServletRequest request) {

        if(!checkAdmin(request.getRemoteUser())) {

            logger.error("Unauthorized User request: '{}'.", request.getRemoteUser());
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        List<BadgeAO> badgeAOs = badgeService.all();

        if(logger.isDebugEnabled()) {
            logger.debug("BadgeAos List size: '{}'.", badgeAOs.size());
        }

        List<Badge> badges = new ArrayList<>();

        for(BadgeAO ao: badgeAOs) {

            // Each badge costs two text lookups and two locale resolutions, so work grows linearly
            // with the number of badges.
            String name = badgeService.getName(ao.getID(),  getLocale(request.getRemoteUser()));
            String desc = badgeService.getDesc(ao.getID(),  getLocale(request.getRemoteUser()));

            Badge badge = new Badge(ao, name, desc);

            badges.add(badge);

            if(logger.isDebugEnabled()) {
                logger.debug("Badge added to Badges List: '{}'.", badge);
            }
        }

        if(logger.isDebugEnabled()) {
            logger.debug("Badges List size: '{}'.", badges.size());
        }

        return Response.ok(badges).build();
    }

    /**
     * The remote user name is resolved to a user object and checked for Confluence administrator
     * permission; every endpoint here calls this first.
     */
    private boolean checkAdmin(final String userName) {

        return permissionManager.isConfluenceAdministrator(userAccessor.getUserByName(userName));
    }

    /**
     * Sets every badge to enabled; blocked while Confluence is in read-only access mode.
     */
    @PUT
    @ReadOnlyAccessBlocked
    @Path("/enable")
    @Produces({MediaType.APPLICATION_JSON })
    public Response enableAllBadges(@Context HttpServletRequest request) {

        if(!checkAdmin(request.getRemoteUser())) {

            logger.error("Unauthorized User request: '{}'.", request.getRemoteUser());
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        List<BadgeAO> badgeAOS = badgeService.all();

        // Each badge is saved on its own, and the confirmation message is returned whatever the
        // count, including zero badges.
        for( BadgeAO badgeAO: badgeAOS ) {
            badgeAO.setEnabled(true);
            badgeService.update(badgeAO);
        }

        return Response.ok(new Message(i18n.getText("badges.enable.all.message"))).build();
    }

    @PUT
    @ReadOnlyAccessBlocked
    @Path("/disable")
    @Produces({MediaType.APPLICATION_JSON })
    public Response disableAllBadges(@Context HttpServletRequest request) {

        if(!checkAdmin(request.getRemoteUser())) {

            logger.error("Unauthorized User request: '{}'.", request.getRemoteUser());
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        List<BadgeAO> badgeAOS = badgeService.all();

        // Mirrors enableAllBadges with enabled set to false for every stored badge.
        for( BadgeAO badgeAO: badgeAOS ) {
            badgeAO.setEnabled(false);
            badgeService.update(badgeAO);
        }

        return Response.ok(new Message(i18n.getText("badges.disable.all.message"))).build();
    }

    /**
     * Deletes one badge by its full id, for admins only.
     */
    @DELETE
    @Path("/{id}")
    @Produces({MediaType.APPLICATION_JSON})
    public Response deleteBadge(@PathParam(value = "id") String id, @Context HttpServletRequest request) {

        if(!checkAdmin(request.getRemoteUser())) {

            logger.error("Unauthorized User request: '{}'.", request.getRemoteUser());
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        // A substring test, so custom.team passes while built-in ids lacking custom get 403. An id
        // with custom anywhere in it also passes.
        if(!id.contains("custom")) {
            return Response.status(Response.Status.FORBIDDEN).entity(new Message("Built-in badges can not be deleted.")).build();
        }

        // Existence is not checked here; once delete returns, the success message echoes whatever
        // id was given.
        badgeService.delete(id);
        return Response.status(Response.Status.OK).entity(new Message(String.format("Badge with id '%s' has been deleted.", id))).build();
    }

    private Locale getLocale(final String username) {

        // Resolves the user from the name and asks LocaleManager for that user's locale; every
        // localized lookup and every add or update in this class goes through here.
        final Locale result = localeManager.getLocale(userAccessor.getUserByName(username));

        if(logger.isDebugEnabled()) {
            logger.debug("Locale for user '{}': '{}'.", username, result);
        }

        return result;
    }
}
