/*
 * Declares storing, fetching, deleting and listing files kept as Active Objects entities; the
 * interface-level @Transactional runs each call in a transaction.
 */
package com.cybevik.confluence.plugin.badge.services;

import com.cybevik.confluence.plugin.badge.activeobjects.FileAO;
import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.plugins.rest.common.multipart.FilePart;

import java.io.IOException;
import java.util.List;

@Transactional
public interface FileService
{
    FileAO add(final String name, final String type, final byte[] data);
    FileAO add(final FilePart filePart) throws IOException;
    FileAO get(final int id);
    void delete(final int id);
    List<FileAO> all();
}
