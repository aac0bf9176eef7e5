// Stand-in for the host's i18n texts in the current user's locale.
package com.atlassian.confluence.util.i18n;

public interface I18NBean {
    String getText(String key);
}
