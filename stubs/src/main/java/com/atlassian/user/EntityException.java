// Stand-in for the host's user-store failure (atlassian-user).
package com.atlassian.user;

public class EntityException extends Exception {
    public EntityException(String message) {
        super(message);
    }
}
