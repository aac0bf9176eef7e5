// Stand-in for the host's content (a page, question, answer...): its creator.
package com.atlassian.confluence.core;

import com.atlassian.confluence.user.ConfluenceUser;

public class ContentEntityObject {
    private final ConfluenceUser creator;

    public ContentEntityObject(ConfluenceUser creator) {
        this.creator = creator;
    }

    public ConfluenceUser getCreator() {
        return creator;
    }
}
