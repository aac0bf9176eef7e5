// Stand-in for the host's content manager; standin.HostContent keeps content and creators in memory.
package com.atlassian.confluence.core;

public interface ContentEntityManager {
    ContentEntityObject getById(long id);
}
