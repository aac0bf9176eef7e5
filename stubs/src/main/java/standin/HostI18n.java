// Stand-in for the host's i18n resolver: texts from the plugin's own i18n resource, in the asked locale
// (English where it has none), with {0}-style arguments.
package standin;

import com.atlassian.sal.api.message.I18nResolver;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class HostI18n implements I18nResolver {
    private final String bundle;

    public HostI18n(String bundle) {
        this.bundle = bundle;
    }

    @Override
    public String getText(String key, Serializable... arguments) {
        return getText(Locale.ENGLISH, key, arguments);
    }

    @Override
    public String getText(Locale locale, String key, Serializable... arguments) {
        try {
            final String text = ResourceBundle.getBundle(bundle, locale, ResourceBundle.Control.getNoFallbackControl(
                    ResourceBundle.Control.FORMAT_PROPERTIES)).getString(key);
            return new MessageFormat(text, locale).format(arguments);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
