/*
 * Brings the ActiveObjects data to model version 61 by syncing the stored badge definitions with
 * the bundled badgeSettings.json. It parses the file into Badge objects with Gson and migrates the
 * badge and i18n tables. It then deletes every stored badge missing from the file, together with
 * its name and description entries and its user records. For each badge in the file it
 * recalculates user levels if any threshold changed, rewrites the badge row and its i18n rows, and
 * enables or disables that badge's listener. The thresholds are compared against the stored row
 * before that row is deleted and recreated, so this order must be kept.
 */
package com.cybevik.confluence.plugin.badge.upgradetasks;

import com.cybevik.confluence.plugin.badge.activeobjects.BadgeAO;
import com.cybevik.confluence.plugin.badge.activeobjects.I18nAO;
import com.cybevik.confluence.plugin.badge.activeobjects.UserAO;
import com.cybevik.confluence.plugin.badge.managers.ListenerManager;
import com.cybevik.confluence.plugin.badge.objects.json.Badge;
import com.cybevik.confluence.plugin.badge.utils.BadgeUtils;
import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.atlassian.core.util.ClassLoaderUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import net.java.ao.DBParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InitTask implements ActiveObjectsUpgradeTask {
    private static final Logger logger = LoggerFactory.getLogger(InitTask.class);
    /**
     * Used at the end of each badge's processing to switch its listener on or off.
     */
    private final ListenerManager listenerManager;

    @Inject
    public InitTask(ListenerManager listenerManager) {
        this.listenerManager = listenerManager;
    }

    @Override
    public ModelVersion getModelVersion() {
        // The model version this task upgrades the stored data to.
        return ModelVersion.valueOf("61");
    }

    @Override
    @SuppressWarnings("unchecked")
    public void upgrade(ModelVersion currentVersion, ActiveObjects ao) {
        logger.info("InitTask started. Current version: '{}'. New Version: '{}'.", currentVersion, getModelVersion());

        // try-with-resources closes both the reader and the underlying stream, also when parsing
        // or a database call fails.
        try (
                InputStream is = ClassLoaderUtils.getResourceAsStream(
                        "badgeSettings.json", this.getClass());
                Reader reader = new InputStreamReader(is, StandardCharsets.UTF_8)
        ){
            // The TypeToken keeps the generic ArrayList<Badge> type, so Gson builds Badge
            // instances instead of generic maps.
            Type badgesListType = new TypeToken<ArrayList<Badge>>(){}.getType();
            Gson gson = new Gson();
            List<Badge> badges = gson.fromJson(reader, badgesListType);

            if (logger.isDebugEnabled()){
                logger.debug("Number of badges: {}", badges.size());
            }

            // Both tables are migrated before any find, create or delete, so the queries below run
            // against the current schema.
            ao.migrate(BadgeAO.class);
            ao.migrate(I18nAO.class);

            // The find result is copied into its own list before the loop, which then deletes rows
            // while it iterates.
            List<BadgeAO> oldBadges = new ArrayList<>(Arrays.asList(ao.find(BadgeAO.class)));

            for (BadgeAO badgeAO : oldBadges){
                // A stored badge is kept only if some badge in the file has an equal id; otherwise
                // all of its data is removed below.
                Badge newBadge = badges.stream().filter(badge -> badgeAO.getID().equals(badge.getId())).findAny().orElse(null);
                if (newBadge == null){
                    // Removes the badge row, its name and description i18n keys, and every user
                    // record for that badge, so no orphaned progress remains.
                    ao.deleteWithSQL(BadgeAO.class, "ID = ?", badgeAO.getID());
                    ao.deleteWithSQL(I18nAO.class, "KEY = ?", BadgeUtils.getKeyName(badgeAO.getID()));
                    ao.deleteWithSQL(I18nAO.class, "KEY = ?", BadgeUtils.getKeyDesc(badgeAO.getID()));
                    ao.deleteWithSQL(UserAO.class, "BADGE_ID = ?", badgeAO.getID());

                    if (logger.isDebugEnabled()){
                        logger.debug("Badge and user data for Badge '{}' deleted.", badgeAO.getID());
                    }
                }
            }

            for (Badge badge : badges) {
                // A badge that is new in the file has no stored row, so no levels are recalculated
                // for it.
                BadgeAO oldBadge = ao.get(BadgeAO.class, badge.getId());
                if (oldBadge!= null && (oldBadge.getThresholdBronze()!= badge.getThresholdBronze() ||
                        oldBadge.getThresholdSilver()!= badge.getThresholdSilver() ||
                        oldBadge.getThresholdGold()!= badge.getThresholdGold())){

                    List<UserAO> userAOs = new ArrayList<>(Arrays.asList(ao.find(UserAO.class, "BADGE_ID = ?", badge.getId())));
                    for (UserAO userAO : userAOs){
                        // Each user's level is recomputed from the stored count against the new
                        // thresholds and saved row by row.
                        userAO.setLevel(BadgeUtils.calculateLevel(badge, userAO.getCount()));
                        userAO.save();
                    }

                    if (logger.isDebugEnabled()){
                        logger.debug("Thresholds for Badge '{}' changed. " +
                                "OldThresholdBronze:'{}', OldThresholdSilver: '{}', OldThresholdGold: '{}', " +
                                "NewThresholdBronze: '{}', NewThresholdSilver: '{}', NewThresholdGold: '{}'.",
                                badge.getId(),
                                oldBadge.getThresholdBronze(), oldBadge.getThresholdSilver(), oldBadge.getThresholdGold(),
                                badge.getThresholdBronze(), badge.getThresholdSilver(), badge.getThresholdGold());
                    }
                }

                // The row is deleted and recreated instead of updated, so every column is
                // rewritten from the file on each run.
                ao.deleteWithSQL(BadgeAO.class, "ID = ?", badge.getId());

                ao.create(BadgeAO.class,
                        new DBParam("ID", badge.getId()),
                        new DBParam("ENABLED", badge.getEnabled()),
                        new DBParam("THRESHOLD_BRONZE", badge.getThresholdBronze()),
                        new DBParam("THRESHOLD_SILVER", badge.getThresholdSilver()),
                        new DBParam("THRESHOLD_GOLD", badge.getThresholdGold()),
                        new DBParam("BRONZE_IMAGE", badge.getBronzeImage()),
                        new DBParam("SILVER_IMAGE", badge.getSilverImage()),
                        new DBParam("GOLD_IMAGE", badge.getGoldImage()),
                        new DBParam("NEUTRAL_IMAGE", badge.getNeutralImage()));
                if (logger.isDebugEnabled()){
                    logger.debug("Badge created: '{}'.", badge.toString());
                }

                // These keys come from the same helpers the deletion loop above uses, so both
                // loops address the same i18n rows.
                String keyName = BadgeUtils.getKeyName(badge.getId());
                String keyDesc = BadgeUtils.getKeyDesc(badge.getId());

                // The old entries are cleared first, so running the task again does not duplicate
                // the name or description rows.
                ao.deleteWithSQL(I18nAO.class, "KEY = ?", keyName);
                ao.deleteWithSQL(I18nAO.class, "KEY = ?", keyDesc);

                // Descriptions are read with the same index as names, so the file must list at
                // least as many descriptions as names, paired by position.
                for (int i = 0; i<badge.getNames().length; i++){
                    ao.create(I18nAO.class,
                            new DBParam("KEY", keyName),
                            new DBParam("LOCALE", badge.getNames()[i].getLocale()),
                            new DBParam("VALUE", badge.getNames()[i].getValue()));
                    logger.debug("I18N entries for Badge '{}' created. KEY: '{}', LOCALE: '{}', VALUE: '{}'.", badge.getId(), keyName, badge.getNames()[i].getLocale(), badge.getNames()[i].getValue());

                    ao.create(I18nAO.class,
                            new DBParam("KEY", keyDesc),
                            new DBParam("LOCALE", badge.getDescriptions()[i].getLocale()),
                            new DBParam("VALUE", badge.getDescriptions()[i].getValue()));
                    logger.debug("I18N entries for Badge '{}' created. KEY: '{}', LOCALE: '{}', VALUE: '{}'.", badge.getId(), keyDesc, badge.getDescriptions()[i].getLocale(), badge.getDescriptions()[i].getValue());
                }

                // The listener state follows the file's enabled flag for each badge, whatever it
                // was before.
                if (badge.getEnabled()) {
                    listenerManager.enableListener(badge.getId());
                } else {
                    listenerManager.disableListener(badge.getId());
                }
            }
        } catch (IOException e) {
            // An IOException is logged and not rethrown, so the upgrade returns normally and keeps
            // any changes already written.
            logger.error("Could not load badgeSettings.json. Exception: {}", e);
        }
    }
}
