// Stand-in for the host's settings (base URL = the stand-in's own address), plugin settings, installed
// plugins (the plugin's version from its descriptor) and content with creators, in memory.
package standin;

import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.setup.settings.Settings;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginInformation;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class HostServices implements SettingsManager, PluginSettingsFactory, PluginAccessor, ContentEntityManager {
    private final Descriptor descriptor;
    private final Map<String, Object> settings = new ConcurrentHashMap<>();
    private final Map<Long, ContentEntityObject> content = new ConcurrentHashMap<>();
    private final AtomicLong contentIds = new AtomicLong(1000);
    private volatile String baseUrl = "";

    public HostServices(Descriptor descriptor) {
        this.descriptor = descriptor;
    }

    void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public Settings getGlobalSettings() {
        return new Settings(baseUrl, HostUsers.DEFAULT_USERS_GROUP);
    }

    @Override
    public PluginSettings createGlobalSettings() {
        return new PluginSettings() {
            @Override
            public Object get(String key) {
                return settings.get(key);
            }

            @Override
            public Object put(String key, Object value) {
                // Values of any type are stored here, while the host's plugin settings reject
                // values other than String, List, Map and Properties with an
                // IllegalArgumentException, so a value accepted here may fail on the host.
                return value == null ? settings.remove(key) : settings.put(key, value);
            }

            @Override
            public Object remove(String key) {
                return settings.remove(key);
            }
        };
    }

    @Override
    public Plugin getPlugin(String key) {
        return descriptor.key.equals(key) ? () -> new PluginInformation(descriptor.version) : null;
    }

    /** Stores a new piece of content (a question, an answer) by its creator and returns its id. */
    public long createContent(ConfluenceUser creator) {
        final long id = contentIds.incrementAndGet();
        content.put(id, new ContentEntityObject(creator));
        return id;
    }

    @Override
    public ContentEntityObject getById(long id) {
        return content.get(id);
    }
}
