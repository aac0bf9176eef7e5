/*
 * Stores file contents with a name and content type as Active Objects records, and fetches,
 * deletes or lists them by id. The upload path reads the part's stream into memory, rejects empty
 * content and hands the bytes to the other add, which creates the record, sets its fields and
 * saves it.
 */
package com.cybevik.confluence.plugin.badge.services;

import com.cybevik.confluence.plugin.badge.activeobjects.FileAO;
import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.plugins.rest.common.multipart.FilePart;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import net.java.ao.Query;

import org.apache.commons.lang.NullArgumentException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Scanned
@Named
public class FileServiceImpl implements FileService
{
    private static final Logger logger = LoggerFactory.getLogger( FileServiceImpl.class );

    private static final int FILE_AO_LIMIT = 10000;

    @ComponentImport
    private final ActiveObjects ao;

    @Inject
    public FileServiceImpl(final ActiveObjects ao) {
        this.ao = ao;
    }

    @Override
    public FileAO add(final String name, final String type, final byte[] data) {
        final FileAO fileAO = ao.create(FileAO.class);
        fileAO.setName(name);
        fileAO.setType(type);
        fileAO.setData(data);
        // Fields set after create stay only on the entity until save() writes them to the
        // database.
        fileAO.save();
        return fileAO;
    }

    @Override
    public FileAO add(final FilePart filePart) throws IOException {
        try (final InputStream input = filePart.getInputStream()) {
            // The whole file is read into memory at once; the try block closes the stream whether
            // or not this succeeds.
            final byte[] fileData = input.readAllBytes();

            // NullArgumentException is a runtime exception, so it passes through the IOException
            // catch below unchanged.
            if (fileData.length <= 0) {
                throw new NullArgumentException("File is empty.");
            }

            return add(filePart.getName(), filePart.getContentType(), fileData);
        } catch (IOException e) {
            logger.error(String.format("can't read filePart: '%s'.", filePart), e);
            // The caller gets a new IOException without the original as its cause; the details are
            // only in the log entry above.
            throw new IOException("Could not read file.");
        }
    }

    @Override
    public FileAO get(final int id) {
        return ao.get(FileAO.class, id);
    }

    @Override
    public void delete(final int id) {
        // The entity is loaded by id first because delete takes the entity, not its id; a missing one is left alone.
        final FileAO fileAO = get(id);
        if (fileAO != null) {
            ao.delete(fileAO);
        }
    }

    @Override
    public List<FileAO> all() {
        final Query query = Query.select().limit(FILE_AO_LIMIT);
        // At most 10000 files are returned, copied into a list the caller can change.
        return new ArrayList<>(Arrays.asList(ao.find(FileAO.class, query)));
    }
}
