// Stand-in for the host's profile picture info: where the picture is, and whether it is the default one.
package com.atlassian.confluence.user.actions;

public class ProfilePictureInfo {
    private final String uriReference;
    private final boolean isDefault;

    public ProfilePictureInfo(String uriReference, boolean isDefault) {
        this.uriReference = uriReference;
        this.isDefault = isDefault;
    }

    public String getUriReference() {
        return uriReference;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
