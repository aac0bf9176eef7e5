// Stand-in for the host's MyWork notification: what NotificationBuilder was given.
package com.atlassian.mywork.model;

/**
 * Holds only these seven fields, while MyWork's Notification also carries an id, user, status and
 * metadata.
 */
public class Notification {
    private final String application;
    private final String itemTitle;
    private final String itemIconUrl;
    private final String title;
    private final String iconUrl;
    private final String description;
    private final String url;

    Notification(String application, String itemTitle, String itemIconUrl, String title, String iconUrl,
                 String description, String url) {
        this.application = application;
        this.itemTitle = itemTitle;
        this.itemIconUrl = itemIconUrl;
        this.title = title;
        this.iconUrl = iconUrl;
        this.description = description;
        this.url = url;
    }

    @Override
    public String toString() {
        return String.format("application='%s', itemTitle='%s', itemIconUrl='%s', title='%s', iconUrl='%s', description='%s', url='%s'",
                application, itemTitle, itemIconUrl, title, iconUrl, description, url);
    }
}
