/*
 * Sends a Confluence workbox notification when a user reaches a new level of a badge. levelUp
 * checks its arguments, then stops unless the license check passes, the badge exists and is
 * enabled, and the user key resolves to a user. It then picks the level's badge image and
 * translated level name in the receiver's locale, builds the notification with links based on the
 * site base URL, and waits for the notification service to finish. Failures after the argument
 * checks are logged, not thrown.
 */
package com.cybevik.confluence.plugin.badge.services;

import com.cybevik.confluence.plugin.badge.activeobjects.BadgeAO;
import com.cybevik.confluence.plugin.badge.enums.Level;
import com.cybevik.confluence.plugin.badge.managers.LicenseManager;
import com.cybevik.confluence.plugin.badge.utils.Convert;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.mywork.model.NotificationBuilder;
import com.atlassian.mywork.service.LocalNotificationService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.user.UserKey;

import java.util.Locale;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
public class NotificationServiceImpl implements NotificationService
{
    private static final Logger logger = LoggerFactory.getLogger( NotificationServiceImpl.class );
    private final LocalNotificationService localNotificationService;
    private final UserAccessor userAccessor;
    private final BadgeService badgeService;

    private final I18nResolver i18n;
    private final LocaleManager localeManager;

    private final SettingsManager settingsManager;

    private final LicenseManager licenseManager;

    @Inject
    public NotificationServiceImpl(@ConfluenceImport final LocalNotificationService localNotificationService,
                                   final UserAccessor userAccessor,
                                   final BadgeService badgeService,
                                   @ConfluenceImport final I18nResolver i18n,
                                   @ConfluenceImport final LocaleManager localeManager,
                                   @ComponentImport final SettingsManager settingsManager,
                                   final LicenseManager licenseManager) {
        // Each dependency is checked here, so a missing one fails at construction instead of later
        // inside levelUp.
        if (localNotificationService == null) {
            throw new IllegalArgumentException("localNotificationService can't be null.");
        }

        if (userAccessor == null) {
            throw new IllegalArgumentException("userAccessor can't be null.");
        }

        if (badgeService == null) {
            throw new IllegalArgumentException("badgeService can't be null.");
        }

        if (i18n == null) {
            throw new IllegalArgumentException("i18n can't be null.");
        }

        if (localeManager == null) {
            throw new IllegalArgumentException("localeManager can't be null.");
        }

        if (settingsManager == null) {
            throw new IllegalArgumentException("settingsManager can't be null.");
        }

        if (licenseManager == null) {
            throw new IllegalArgumentException("licenseManager can't be null.");
        }

        this.localNotificationService = localNotificationService;
        this.userAccessor = userAccessor;
        this.badgeService = badgeService;
        this.i18n = i18n;
        this.localeManager = localeManager;
        this.settingsManager = settingsManager;
        this.licenseManager = licenseManager;
    }

    @Override
    public void levelUp(final String userKey, final String badgeId, final Level level) {
        // Bad arguments are thrown to the caller; the checks further down return early instead.
        if (Convert.isEmpty(userKey)) {
            throw new IllegalArgumentException("userKey can't be null or empty string.");
        }

        if (Convert.isEmpty(badgeId)) {
            throw new IllegalArgumentException("badgeId can't be null or empty string.");
        }

        if (level == null) {
            throw new IllegalArgumentException("level can't be null.");
        }

        // An invalid license ends the call without any log entry, unlike the badge and user checks
        // that follow.
        if (!licenseManager.checkLicense()) {
            return;
        }

        // A badge id with no stored badge is logged at error level and no notification goes out.
        final BadgeAO badge = badgeService.get(badgeId);
        if (badge == null) {
            logger.error(String.format("can't get badge for badgeId: '%s'.", badgeId));
            return;
        }

        if (!badge.getEnabled()) {
            logger.error(String.format("badge (badgeId: '%s') is disabled.", badgeId));
            return;
        }

        // userKey is a user key, not a username; the name passed to createOrUpdate is taken from
        // the resolved user.
        final ConfluenceUser receiver = userAccessor.getUserByKey(new UserKey(userKey));
        if (receiver == null) {
            logger.error(String.format("can't get ConfluenceUser for userKey: '%s'.", userKey));
            return;
        }

        final String username = receiver.getName();
        // Every text below, including the level name and badge name, is resolved in this locale of
        // the receiver.
        final Locale locale = localeManager.getLocale(receiver);
        // Both stay empty if the switch reaches its default branch, and the notification is then
        // still sent with an empty icon and level name.
        String iconUrl = "";
        String levelString = "";

        switch (level) {
            case BRONZE:
                iconUrl = badge.getBronzeImage();
                levelString = i18n.getText(locale, "badges.level.bronze");
                break;
            case SILVER:
                iconUrl = badge.getSilverImage();
                levelString = i18n.getText(locale, "badges.level.silver");
                break;
            case GOLD:
                iconUrl = badge.getGoldImage();
                levelString = i18n.getText(locale, "badges.level.gold");
                break;
            default:
                logger.error(String.format("unknown level: %s", level));
                break;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Notification data: username='{}', locale='{}', iconUrl='{}', levelString='{}'.",
                         username,
                         locale,
                         iconUrl,
                         levelString);
        }

        try {
            // createOrUpdate returns a future, and get() blocks until the service completes, so
            // levelUp returns only after that call succeeds or fails. The description fills its
            // translation with the level name and the badge's name in the receiver's locale.
            localNotificationService.createOrUpdate(
                    username,
                    new NotificationBuilder()
                            .application("com.cybevik.confluence.plugin.badge")
                            .itemTitle(i18n.getText(locale, "badges.new.badge.level.reached"))
                            .itemIconUrl(
                                    getContextPath() + "/download/resources/" +
                                            "com.cybevik.confluence.plugin.badge:badge-resources/images/badgeIcon.png")
                            .title(i18n.getText(locale, "badges.title"))
                            .iconUrl(iconUrl)
                            .description(i18n.getText(locale, "badges.you.reached.level.in", levelString, badgeService.getName(badgeId, locale)))
                            .url(getContextPath() + "/users/viewmyprofile.action")
                            .createNotification()
            ).get();
        } catch (InterruptedException | ExecutionException e) {
            // Interruption and failures from the service end here in a log entry; levelUp does not
            // rethrow them.
            logger.error(String.format("error sending a level up notification to user '%s'.", username), e);
        }
    }

    /**
     * Returns the configured base URL of the site, not a servlet context path, so the icon and
     * profile links built from it are absolute whenever that URL is.
     */
    public String getContextPath(){
        return settingsManager.getGlobalSettings().getBaseUrl();
    }
}
