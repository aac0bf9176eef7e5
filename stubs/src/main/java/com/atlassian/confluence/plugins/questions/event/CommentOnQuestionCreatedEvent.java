// Stand-in for Confluence Questions' event: a user commented on a question.
package com.atlassian.confluence.plugins.questions.event;

import com.atlassian.sal.api.user.UserKey;

public class CommentOnQuestionCreatedEvent {
    private final UserKey originatingUserKey;

    public CommentOnQuestionCreatedEvent(UserKey originatingUserKey) {
        this.originatingUserKey = originatingUserKey;
    }

    public UserKey getOriginatingUserKey() {
        return originatingUserKey;
    }
}
