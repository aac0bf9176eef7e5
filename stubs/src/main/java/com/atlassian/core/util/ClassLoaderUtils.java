// Stand-in for the host's class loader helper (atlassian-core): a resource from the caller's class loader.
package com.atlassian.core.util;

import java.io.InputStream;

public final class ClassLoaderUtils {
    private ClassLoaderUtils() {
    }

    public static InputStream getResourceAsStream(String resourceName, Class<?> callingClass) {
        InputStream result = Thread.currentThread().getContextClassLoader() == null
                ? null : Thread.currentThread().getContextClassLoader().getResourceAsStream(resourceName);
        return result != null ? result : callingClass.getClassLoader().getResourceAsStream(resourceName);
    }
}
