/*
 * Active Objects entity holding a file name, a type string and raw bytes, with no column required.
 */
package com.cybevik.confluence.plugin.badge.activeobjects;

import net.java.ao.Entity;

public interface FileAO extends Entity {
    public String getName();
    public void setName(String name);

    public String getType();
    public void setType(String type);

    public byte[] getData();
    public void setData(byte[] data);
}
