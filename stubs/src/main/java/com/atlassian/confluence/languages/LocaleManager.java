// Stand-in for the host's locale manager: a user's locale.
package com.atlassian.confluence.languages;

import com.atlassian.user.User;

import java.util.Locale;

public interface LocaleManager {
    Locale getLocale(User user);
}
