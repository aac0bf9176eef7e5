// Stand-in for the host's MyWork notification builder.
package com.atlassian.mywork.model;

/**
 * Sets only these seven fields, while MyWork's builder also takes the user, entity, action and
 * metadata, among others.
 */
public class NotificationBuilder {
    private String application;
    private String itemTitle;
    private String itemIconUrl;
    private String title;
    private String iconUrl;
    private String description;
    private String url;

    public NotificationBuilder application(String value) {
        this.application = value;
        return this;
    }

    public NotificationBuilder itemTitle(String value) {
        this.itemTitle = value;
        return this;
    }

    public NotificationBuilder itemIconUrl(String value) {
        this.itemIconUrl = value;
        return this;
    }

    public NotificationBuilder title(String value) {
        this.title = value;
        return this;
    }

    public NotificationBuilder iconUrl(String value) {
        this.iconUrl = value;
        return this;
    }

    public NotificationBuilder description(String value) {
        this.description = value;
        return this;
    }

    public NotificationBuilder url(String value) {
        this.url = value;
        return this;
    }

    public Notification createNotification() {
        return new Notification(application, itemTitle, itemIconUrl, title, iconUrl, description, url);
    }
}
