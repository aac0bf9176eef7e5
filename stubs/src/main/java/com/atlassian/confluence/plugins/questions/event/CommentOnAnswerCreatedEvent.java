// Stand-in for Confluence Questions' event: a user commented on an answer.
package com.atlassian.confluence.plugins.questions.event;

import com.atlassian.sal.api.user.UserKey;

public class CommentOnAnswerCreatedEvent {
    private final UserKey originatingUserKey;

    public CommentOnAnswerCreatedEvent(UserKey originatingUserKey) {
        this.originatingUserKey = originatingUserKey;
    }

    public UserKey getOriginatingUserKey() {
        return originatingUserKey;
    }
}
