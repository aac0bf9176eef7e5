// Stand-in for the host's REST multipart field or file.
package com.atlassian.plugins.rest.common.multipart;

import java.io.IOException;
import java.io.InputStream;

public interface FilePart {
    String getName();

    String getContentType();

    long getSize();

    String getValue();

    InputStream getInputStream() throws IOException;
}
