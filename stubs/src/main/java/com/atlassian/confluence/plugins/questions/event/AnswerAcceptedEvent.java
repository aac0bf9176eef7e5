// Stand-in for Confluence Questions' event: a user accepted an answer to a question.
package com.atlassian.confluence.plugins.questions.event;

import com.atlassian.sal.api.user.UserKey;

public class AnswerAcceptedEvent {
    private final UserKey originatingUserKey;
    private final long questionId;
    private final long answerId;

    public AnswerAcceptedEvent(UserKey originatingUserKey, long questionId, long answerId) {
        this.originatingUserKey = originatingUserKey;
        this.questionId = questionId;
        this.answerId = answerId;
    }

    public UserKey getOriginatingUserKey() {
        return originatingUserKey;
    }

    public long getQuestionId() {
        return questionId;
    }

    public long getAnswerId() {
        return answerId;
    }
}
