package com.cybevik.confluence.plugin.badge.services;

import com.cybevik.confluence.plugin.badge.activeobjects.BadgeAO;
import com.cybevik.confluence.plugin.badge.objects.dto.Badge;
import com.atlassian.activeobjects.tx.Transactional;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every method runs in an ActiveObjects transaction.
 */
@Transactional
public interface BadgeService {

    // update record
    void update(BadgeAO badgeAO);
    // update record together with its name & description for the locale
    void update(BadgeAO badgeAO, Locale locale, String name, String description);

    // add new record
    BadgeAO add(Badge badge, Locale locale);

    // get record by id
    BadgeAO get(String id);

    // delete badge & all relations(i18n)
    void delete(String id);

    // get all records
    List<BadgeAO> all();
    /**
     * All badges keyed by badge id.
     */
    Map<String, BadgeAO> allAsMap();

    // If locale not found return locale en.
    String getName(String id, Locale locale);
    /**
     * Writes the name for the locale and creates the entry when none is found.
     */
    void setName(String id, Locale locale, String value);
    // If locale not found return locale en.
    String getDesc(String id, Locale locale);
    /**
     * Same as setName, for the description.
     */
    void setDesc(String id, Locale locale, String value);
}
