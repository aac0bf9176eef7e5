// Stand-in for Confluence Questions' event: a user asked a question.
package com.atlassian.confluence.plugins.questions.event;

import com.atlassian.sal.api.user.UserKey;

public class QuestionCreatedEvent {
    private final UserKey originatingUserKey;

    public QuestionCreatedEvent(UserKey originatingUserKey) {
        this.originatingUserKey = originatingUserKey;
    }

    public UserKey getOriginatingUserKey() {
        return originatingUserKey;
    }
}
