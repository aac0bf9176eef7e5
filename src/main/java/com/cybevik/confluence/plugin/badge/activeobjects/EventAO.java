/*
 * Active Objects entity with a generated id that records a non-null class name and a long time
 * value.
 */
package com.cybevik.confluence.plugin.badge.activeobjects;

import net.java.ao.Entity;
import net.java.ao.schema.NotNull;

public interface EventAO extends Entity {
    
    @NotNull
    public String getClassName();
    public void setClassName(String className);

    @NotNull
    public long getTime();
    public void setTime(long time);
}
