// Stand-in for Confluence Questions' event: a user voted an answer up or down.
package com.atlassian.confluence.plugins.questions.event;

import com.atlassian.sal.api.user.UserKey;

public class AnswerVoteCreatedEvent {
    private final UserKey originatingUserKey;
    private final long answerId;
    private final VoteType voteType;

    public AnswerVoteCreatedEvent(UserKey originatingUserKey, long answerId, VoteType voteType) {
        this.originatingUserKey = originatingUserKey;
        this.answerId = answerId;
        this.voteType = voteType;
    }

    public UserKey getOriginatingUserKey() {
        return originatingUserKey;
    }

    public long getAnswerId() {
        return answerId;
    }

    public VoteType getVoteType() {
        return voteType;
    }

    public enum VoteType {
        UP("up"),
        DOWN("down");

        private final String key;

        VoteType(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}
