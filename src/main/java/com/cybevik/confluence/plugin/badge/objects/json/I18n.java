/*
 * Binds a locale and value pair for Gson and JAXB; @SerializedName fixes the JSON keys, and
 * @Expose matters only to a Gson set to skip unexposed fields. Both fields are filled by
 * reflection and stay null when their key is missing.
 */
package com.cybevik.confluence.plugin.badge.objects.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One translation of a badge's name or description, as badgeSettings.json holds it.
 */
@XmlRootElement
public class I18n {

    @XmlElement
    @SerializedName(value = "locale")
    @Expose
    private String locale;

    @XmlElement
    @SerializedName(value = "value")
    @Expose
    private String value;

    public String getLocale() {
        return this.locale;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return "I18n{locale='" + locale + "', value='" + value + "'}";
    }
}
