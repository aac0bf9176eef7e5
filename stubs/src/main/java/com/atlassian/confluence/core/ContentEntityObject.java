// Stand-in for the host's content (a page, question, answer...): its id and creator.
package com.atlassian.confluence.core;

import com.atlassian.confluence.user.ConfluenceUser;

public class ContentEntityObject {
    private final long id;
    private final ConfluenceUser creator;

    public ContentEntityObject(long id, ConfluenceUser creator) {
        this.id = id;
        this.creator = creator;
    }

    public long getId() {
        return id;
    }

    public ConfluenceUser getCreator() {
        return creator;
    }
}
