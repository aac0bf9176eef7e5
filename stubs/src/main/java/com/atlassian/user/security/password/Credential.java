// Stand-in for the host's password credential (atlassian-user).
package com.atlassian.user.security.password;

public final class Credential {
    private final String password;

    private Credential(String password) {
        this.password = password;
    }

    public static Credential unencrypted(String password) {
        return new Credential(password);
    }
}
