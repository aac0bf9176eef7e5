/*
 * Stores badges in Active Objects as BadgeAO rows, with each badge's name and description held as
 * separate I18nAO rows keyed by BadgeUtils key names plus a locale string. Image paths are saved
 * without the Confluence base URL: get and all prepend it in memory, and update strips it with
 * removeContextPath before saving, so a badge read through get can be passed back to update. Every
 * create or update also enables or disables the badge's real-time listener to match its enabled
 * flag. A change to any threshold makes UserService recalculate user levels, and delete cascades
 * to the listener, user badge data, i18n rows and uploaded image files before removing the badge
 * row.
 */
package com.cybevik.confluence.plugin.badge.services;

import com.cybevik.confluence.plugin.badge.activeobjects.BadgeAO;
import com.cybevik.confluence.plugin.badge.activeobjects.I18nAO;
import com.cybevik.confluence.plugin.badge.managers.ListenerManager;
import com.cybevik.confluence.plugin.badge.objects.dto.Badge;
import com.cybevik.confluence.plugin.badge.utils.BadgeUtils;
import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import net.java.ao.DBParam;
import net.java.ao.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Scanned
@Named
public class BadgeServiceImpl implements BadgeService {
    private static final Logger logger = LoggerFactory.getLogger(BadgeServiceImpl.class);

    private final ActiveObjects ao;
    private final SettingsManager settingsManager;
    private final UserService userService;
    private final ListenerManager listenerManager;
    private final FileService fileService;

    /**
     * Returned by getName and getDesc when neither the requested locale nor the en fallback has a
     * row.
     */
    private final String NOT_FOUND = "NOT FOUND"; // todo en translate
    // all() query limit
    private final int BADGE_AO_LIMIT = 1000;

    /**
     * Throws IllegalArgumentException on any null dependency, so every field can be used without
     * null checks.
     */
    @Inject
    public BadgeServiceImpl(@ConfluenceImport ActiveObjects ao,
                            @ConfluenceImport SettingsManager settingsManager,
                            UserService userService,
                            ListenerManager listenerManager,
                            FileService fileService) {
        if (ao == null) {
            throw new IllegalArgumentException("ao can't be null.");
        }

        if (settingsManager == null) {
            throw new IllegalArgumentException("settingsManager can't be null.");
        }

        if (userService == null) {
            throw new IllegalArgumentException("userService can't be null.");
        }

        if (listenerManager == null) {
            throw new IllegalArgumentException("listenerManager can't be null.");
        }

        if (fileService == null) {
            throw new IllegalArgumentException("fileService can't be null.");
        }

        this.ao = ao;
        this.settingsManager = settingsManager;
        this.userService = userService;
        this.listenerManager = listenerManager;
        this.fileService = fileService;
    }

    @Override
    public void update(BadgeAO newBadgeAO) {
        if (newBadgeAO == null) {
            throw new IllegalArgumentException("newBadgeAO can't be null.");
        }

        // Loaded before the save so the stored thresholds can be compared with the new ones; after
        // save both would show the same values.
        BadgeAO oldBadge = get(newBadgeAO.getID());
        updateListener(newBadgeAO.getID(), newBadgeAO.getEnabled());
        // Removes the base URL that get added, so the database keeps relative image paths.
        removeContextPath(newBadgeAO);
        newBadgeAO.save();
        // Recalculates only when at least one of bronze, silver or gold changed. For example,
        // bronze 10 to 5 triggers it, while a change to an image or the enabled flag does not.
        if ((oldBadge.getThresholdBronze() != newBadgeAO.getThresholdBronze())
                || (oldBadge.getThresholdSilver() != newBadgeAO.getThresholdSilver())
                || (oldBadge.getThresholdGold() != newBadgeAO.getThresholdGold())) {
            userService.recalculateLevels(newBadgeAO.getID(), newBadgeAO);
        }
    }

    /**
     * Writes the localized name and description first through setName and setDesc, which update or
     * create the row, then saves the badge fields through the other update.
     */
    @Override
    public void update(BadgeAO newBadgeAO, Locale locale, String name, String description) {
        if (newBadgeAO == null) {
            throw new IllegalArgumentException("newBadgeAO can't be null.");
        }

        setName(newBadgeAO.getID(), locale, name);
        setDesc(newBadgeAO.getID(), locale, description);

        // update other badge fields
        update(newBadgeAO);
    }

    /**
     * Syncs the listener first, then creates the name row and the description row under
     * locale.toString() unchanged, so en_US is stored as "en_US", and finally creates the badge
     * row, which is returned.
     */
    private BadgeAO add(String id, Locale locale,
                        String name, String description,
                        Boolean enabled,
                        Integer thresholdBronze,
                        Integer thresholdSilver,
                        Integer thresholdGold,
                        String bronzeImage,
                        String silverImage,
                        String goldImage,
                        String neutralImage) {

        updateListener(id, enabled);

        ao.create(I18nAO.class, new DBParam("KEY", BadgeUtils.getKeyName(id)),
                new DBParam("LOCALE", locale.toString()), new DBParam("VALUE", name));
        ao.create(I18nAO.class, new DBParam("KEY", BadgeUtils.getKeyDesc(id)),
                new DBParam("LOCALE", locale.toString()), new DBParam("VALUE", description));
        return ao.create(BadgeAO.class, new DBParam("ID", id),
                new DBParam("ENABLED", enabled),
                new DBParam("THRESHOLD_BRONZE", thresholdBronze),
                new DBParam("THRESHOLD_SILVER", thresholdSilver),
                new DBParam("THRESHOLD_GOLD", thresholdGold),
                new DBParam("BRONZE_IMAGE", bronzeImage),
                new DBParam("SILVER_IMAGE", silverImage),
                new DBParam("GOLD_IMAGE", goldImage),
                new DBParam("NEUTRAL_IMAGE", neutralImage));
    }

    @Override
    public BadgeAO add(Badge badge, Locale locale) {
        if (badge == null) {
            throw new IllegalArgumentException("badge can't be null.");
        }

        return add(badge.getId(), locale, badge.getName(), badge.getDescription(), badge.getEnabled(),
                badge.getThresholdBronze(), badge.getThresholdSilver(), badge.getThresholdGold(),
                badge.getBronzeImage(), badge.getSilverImage(), badge.getGoldImage(), badge.getNeutralImage());
    }

    /**
     * Looks the row up by primary key and returns it with the base URL prepended to all four image
     * paths; addContextPath ignores a null result.
     */
    @Override
    public BadgeAO get(String id) {
        BadgeAO badgeAO = ao.get(BadgeAO.class, id);
        addContextPath(badgeAO);
        return badgeAO;
    }

    /**
     * Order matters: listener, user badge data and i18n rows are removed before the badge row is
     * read, so they are removed even when the badge row no longer exists.
     */
    @Override
    public void delete(String id) {
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("delete id: '%s'.", id));
        }

        // unregister listener on real time
        listenerManager.unregister(id);
        // remove badge in users
        userService.deleteBadge(id);
        // remove i18n: "<id>.name" and "<id>.desc", not the keys of a longer id such as "<id>.x"
        ao.deleteWithSQL(I18nAO.class, "KEY LIKE ?", id + ".____");

        // This read prepends the base URL, but the checks below look only for the file endpoint
        // segment, so they work on either form.
        BadgeAO badgeAO = this.get(id);
        if (badgeAO == null) {
            logger.error(String.format("cannot find badge with id: '%s'.", id));
            return;
        }
        // Only images uploaded through the plugin's file endpoint are deleted: the text after the
        // segment is parsed as the file id, so a path ending in /file/image/42 deletes file 42.
        // Other image URLs are left alone.
        if (badgeAO.getBronzeImage().contains("/rest/badge/1.0/file/image/")) {
            String bronzeImageId = badgeAO.getBronzeImage().split("/rest/badge/1.0/file/image/")[1];
            try {
                fileService.delete(Integer.parseInt(bronzeImageId));
            } catch (NumberFormatException e) {
                // A tail that is not a number is logged rather than thrown, so the other images
                // and the badge row are still deleted.
                logger.error(String.format("cannot parse string to integer: '%s'.", bronzeImageId), e);
            }
        }
        if (badgeAO.getSilverImage().contains("/rest/badge/1.0/file/image/")) {
            String silverImageId = badgeAO.getSilverImage().split("/rest/badge/1.0/file/image/")[1];
            try {
                fileService.delete(Integer.parseInt(silverImageId));
            } catch (NumberFormatException e) {
                logger.error(String.format("cannot parse string to integer: '%s'.", silverImageId), e);
            }
        }
        if (badgeAO.getGoldImage().contains("/rest/badge/1.0/file/image/")) {
            String goldImageId = badgeAO.getGoldImage().split("/rest/badge/1.0/file/image/")[1];
            try {
                fileService.delete(Integer.parseInt(goldImageId));
            } catch (NumberFormatException e) {
                logger.error(String.format("cannot parse string to integer: '%s'.", goldImageId), e);
            }
        }
        if (badgeAO.getNeutralImage().contains("/rest/badge/1.0/file/image/")) {
            String neutralImageId = badgeAO.getNeutralImage().split("/rest/badge/1.0/file/image/")[1];
            try {
                fileService.delete(Integer.parseInt(neutralImageId));
            } catch (NumberFormatException e) {
                logger.error(String.format("cannot parse string to integer: '%s'.", neutralImageId), e);
            }
        }

        // Runs last, after the image paths have been read from the row.
        ao.deleteWithSQL(BadgeAO.class, "ID = ?", id);
    }

    @Override
    public List<BadgeAO> all() {
        if (logger.isDebugEnabled()) {
            logger.debug("all(): start..");
        }

        Query query = Query.select()
                .limit(BADGE_AO_LIMIT);
        List<BadgeAO> result = new ArrayList<>(Arrays.asList(ao.find(BadgeAO.class, query)));
        // IDs are compared as strings, so "b10" comes before "b2".
        Collections.sort(result, Comparator.comparing(BadgeAO::getID));
        result.forEach(this::addContextPath);

        if (logger.isDebugEnabled()) {
            logger.debug("all(): DONE.");
        }

        return result;
    }

    @Override
    public Map<String, BadgeAO> allAsMap() {
        // Keyed by badge ID, which is the primary key, so no two entries collide; the order of
        // all() is not kept in the map.
        return all().stream().collect(Collectors.toMap(BadgeAO::getID, badgeAO -> badgeAO));
    }

    @Override
    public String getName(String id, Locale locale) {
        I18nAO result = this.getNameAO(id, locale);
        return result != null ? result.getValue() : NOT_FOUND;
    }

    /**
     * Tries an exact match on locale.toString(), such as "de_DE", then the "en" row; limit(1)
     * keeps one match if several exist. Returns null when neither is found.
     */
    private I18nAO getNameAO(String id, Locale locale) {
        if (logger.isDebugEnabled()) {
            logger.debug("LOCALE: " + locale.toString());
        }

        I18nAO[] i18nAOS = ao.find(I18nAO.class, Query.select()
                .where("KEY = ? AND LOCALE = ?", BadgeUtils.getKeyName(id), locale.toString()).limit(1));
        // fall back to the "en" entry
        if (i18nAOS.length == 0) {
            i18nAOS = ao.find(I18nAO.class, Query.select()
                    .where("KEY = ? AND LOCALE = ?", BadgeUtils.getKeyName(id), Locale.ENGLISH.getLanguage()).limit(1));
        }
        return i18nAOS.length > 0 ? i18nAOS[0] : null;
    }

    @Override
    public void setName(String id, Locale locale, String value) {
        // Because getNameAO falls back to the en row, a locale without its own row but with an en
        // row updates the en value; a new row is created only when neither exists.
        I18nAO i18nAO = getNameAO(id, locale);
        if (i18nAO != null) {
            i18nAO.setValue(value);
            i18nAO.save();
        } else {
            String keyName = BadgeUtils.getKeyName(id);
            String localeParam = locale.toString();
            // store any English locale as plain "en"
            if (locale.getLanguage() == "en") {
                localeParam = "en";
            }

            ao.create(I18nAO.class, new DBParam("KEY", keyName),
                    new DBParam("LOCALE", localeParam), new DBParam("VALUE", value));
        }
    }

    @Override
    public String getDesc(String id, Locale locale) {
        I18nAO result = getDescAO(id, locale);
        return result != null ? result.getValue() : NOT_FOUND;
    }

    /**
     * Same lookup as getNameAO, on the description key instead of the name key.
     */
    private I18nAO getDescAO(String id, Locale locale) {
        I18nAO[] i18nAOS = ao.find(I18nAO.class, Query.select()
                .where("KEY = ? AND LOCALE = ?", BadgeUtils.getKeyDesc(id), locale.toString()).limit(1));
        // fall back to the "en" entry
        if (i18nAOS.length == 0) {
            i18nAOS = ao.find(I18nAO.class, Query.select()
                    .where("KEY = ? AND LOCALE = ?", BadgeUtils.getKeyDesc(id), Locale.ENGLISH.getLanguage()).limit(1));
        }
        return i18nAOS.length > 0 ? i18nAOS[0] : null;
    }

    @Override
    public void setDesc(String id, Locale locale, String value) {
        // Like setName, this updates the en row when the locale has none of its own but en exists.
        I18nAO i18nAO = getDescAO(id, locale);
        if (i18nAO != null) {
            i18nAO.setValue(value);
            i18nAO.save();
        } else {
            String keyDesc = BadgeUtils.getKeyDesc(id);
            String localeParam = locale.toString();
            // store any English locale as plain "en"
            if (locale.getLanguage() == "en") {
                localeParam = "en";
            }

            ao.create(I18nAO.class, new DBParam("KEY", keyDesc),
                    new DBParam("LOCALE", localeParam), new DBParam("VALUE", value));
        }
    }

    /**
     * disable or enable real time listener
     */
    private void updateListener(String id, Boolean enable) {
        // A null flag counts as disabled.
        if (enable != null && enable) {
            listenerManager.enableListener(id);
        } else {
            listenerManager.disableListener(id);
        }
    }

    /**
     * Changes the object in memory only and does not save it; running it twice on the same object
     * adds the base URL twice.
     */
    private void addContextPath(BadgeAO badgeAO) {
        if (badgeAO == null) {
            return;
        }

        // Read on each call, so a changed base URL applies to the next read.
        String contextPath = settingsManager.getGlobalSettings().getBaseUrl();
        badgeAO.setBronzeImage(contextPath + badgeAO.getBronzeImage());
        badgeAO.setSilverImage(contextPath + badgeAO.getSilverImage());
        badgeAO.setGoldImage(contextPath + badgeAO.getGoldImage());
        badgeAO.setNeutralImage(contextPath + badgeAO.getNeutralImage());
    }

    /**
     * Keeps the text after the first occurrence of the base URL in each image field, so the base
     * URL followed by /img/1 becomes /img/1; fields without the base URL are unchanged.
     * Pattern.quote is needed because split takes a regex, and base URL characters such as '.'
     * would otherwise act as regex syntax.
     */
    public void removeContextPath(BadgeAO badgeAO) {
        String contextPath = settingsManager.getGlobalSettings().getBaseUrl();
        if (badgeAO.getBronzeImage().contains(contextPath)) {
            badgeAO.setBronzeImage(badgeAO.getBronzeImage().split(Pattern.quote(contextPath))[1]);
        }
        if (badgeAO.getSilverImage().contains(contextPath)) {
            badgeAO.setSilverImage(badgeAO.getSilverImage().split(Pattern.quote(contextPath))[1]);
        }
        if (badgeAO.getGoldImage().contains(contextPath)) {
            badgeAO.setGoldImage(badgeAO.getGoldImage().split(Pattern.quote(contextPath))[1]);
        }
        if (badgeAO.getNeutralImage().contains(contextPath)) {
            badgeAO.setNeutralImage(badgeAO.getNeutralImage().split(Pattern.quote(contextPath))[1]);
        }
    }
}
