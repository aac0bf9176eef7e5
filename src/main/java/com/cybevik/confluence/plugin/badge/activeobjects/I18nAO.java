/*
 * Active Objects entity holding translated text, one value for each key and locale string pair.
 * The composite key_locale index covers lookups by that pair.
 */
package com.cybevik.confluence.plugin.badge.activeobjects;

import net.java.ao.Entity;
import net.java.ao.schema.Index;
import net.java.ao.schema.Indexes;
import net.java.ao.schema.NotNull;

@Indexes(@Index(name = "key_locale", methodNames = { "getKey", "getLocale" }))
public interface I18nAO extends Entity {
    
    @NotNull
    public String getKey();
    public void setKey(String key);

    @NotNull
    public String getLocale();
    public void setLocale(String locale);

    @NotNull
    public String getValue();
    public void setValue(String value);
}
