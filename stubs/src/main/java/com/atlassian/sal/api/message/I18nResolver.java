// Stand-in for the host's SAL i18n resolver; standin.HostI18n reads the plugin's i18n resource.
package com.atlassian.sal.api.message;

import java.io.Serializable;
import java.util.Locale;

public interface I18nResolver {
    String getText(String key, Serializable... arguments);

    String getText(Locale locale, String key, Serializable... arguments);
}
