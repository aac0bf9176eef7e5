// Stand-in for Confluence Questions' event: a user answered a question.
package com.atlassian.confluence.plugins.questions.event;

import com.atlassian.sal.api.user.UserKey;

public class AnswerCreatedEvent {
    private final UserKey originatingUserKey;

    public AnswerCreatedEvent(UserKey originatingUserKey) {
        this.originatingUserKey = originatingUserKey;
    }

    public UserKey getOriginatingUserKey() {
        return originatingUserKey;
    }
}
