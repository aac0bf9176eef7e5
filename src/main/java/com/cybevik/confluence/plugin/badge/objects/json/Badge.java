package com.cybevik.confluence.plugin.badge.objects.json;

import com.cybevik.confluence.plugin.badge.activeobjects.BadgeAO;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Object used for REST Interface
 */
@XmlRootElement
public class Badge {
    /**
     * The SerializedName values fix the JSON keys, so renaming a field does not change the REST
     * payload. Expose marks each field for a Gson instance that skips unannotated fields, so a new
     * field needs it too.
     */
    @XmlElement
    @SerializedName(value = "id")
    @Expose
    private String id;

    /**
     * Holds one I18n entry per translation of the name. It is filled only through setNames, never
     * from BadgeAO.
     */
    @XmlElement
    @SerializedName(value = "names")
    @Expose
    private I18n[] names;

    @XmlElement
    @SerializedName(value = "descriptions")
    @Expose
    private I18n[] descriptions;

    /**
     * Boxed rather than primitive, so a value absent from BadgeAO or the request stays null
     * instead of becoming false.
     */
    @XmlElement
    @SerializedName(value = "enabled")
    @Expose
    private Boolean enabled;

    /**
     * The three thresholds are boxed Integers copied as given. Nothing here checks that bronze,
     * silver and gold ascend, or that they are non-null.
     */
    @XmlElement
    @SerializedName(value = "thresholdBronze")
    @Expose
    private Integer thresholdBronze;

    @XmlElement
    @SerializedName(value = "thresholdSilver")
    @Expose
    private Integer thresholdSilver;

    @XmlElement
    @SerializedName(value = "thresholdGold")
    @Expose
    private Integer thresholdGold;

    @XmlElement
    @SerializedName(value = "bronzeImage")
    @Expose
    private String bronzeImage;

    @XmlElement
    @SerializedName(value = "silverImage")
    @Expose
    private String silverImage;

    @XmlElement
    @SerializedName(value = "goldImage")
    @Expose
    private String goldImage;

    @XmlElement
    @SerializedName(value = "neutralImage")
    @Expose
    private String neutralImage;

    /**
     * Copies every scalar field from the stored badge, but names and descriptions are not set here
     * and stay null until setNames and setDescriptions are called. badgeAO must not be null, since
     * its getters are called right away.
     */
    public Badge(BadgeAO badgeAO) {
        this.id = badgeAO.getID();
        this.enabled = badgeAO.getEnabled();
        this.thresholdBronze = badgeAO.getThresholdBronze();
        this.thresholdSilver = badgeAO.getThresholdSilver();
        this.thresholdGold = badgeAO.getThresholdGold();
        this.bronzeImage = badgeAO.getBronzeImage();
        this.silverImage = badgeAO.getSilverImage();
        this.goldImage = badgeAO.getGoldImage();
        this.neutralImage = badgeAO.getNeutralImage();
    }

    /**
     * get ID of the badge
     * @return ID
     */
    public String getId() {
        return this.id;
    }

    /**
     * Set the ID of the badge
     * @param id Badge ID
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * get names of the badge
     * @return Names of the badge
     */
    public I18n[] getNames() {
        return this.names;
    }

    /**
     * Set the name of the badge
     * @param names Name of the badge
     */
    public void setNames(I18n[] names) {
        this.names = names;
    }

    /**
     * get descriptions of the badge
     * @return Descriptions of the badge
     */
    public I18n[] getDescriptions() {
        return this.descriptions;
    }

    /**
     * Set the descriptions of the badge
     * @param description Description of the badge
     */
    public void setDescriptions(I18n[] description) {
        this.descriptions = description;
    }

    /**
     * Returns if the badge is enabled
     * @return enabled
     */
    public Boolean getEnabled() {
        return this.enabled;
    }

    /**
     * Set if the badge is enabled
     * @param enabled is the badge enabled
     */
    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * get thresholdBronze of the badge
     * @return thresholdBronze
     */
    public Integer getThresholdBronze() {
        return this.thresholdBronze;
    }

    /**
     * Set the thresholdBronze of the badge
     * @param thresholdBronze threshold for the bronze status
     */
    public void setThresholdBronze(Integer thresholdBronze) {
        this.thresholdBronze = thresholdBronze;
    }

    /**
     * get thresholdSilver of the badge
     * @return thresholdSilver threshold for the silver status
     */
    public Integer getThresholdSilver() {
        return this.thresholdSilver;
    }

    /**
     * Set the thresholdSilver of the badge
     * @param thresholdSilver threshold for the silver status
     */
    public void setThresholdSilver(Integer thresholdSilver) {
        this.thresholdSilver = thresholdSilver;
    }

    /**
     * get thresholdGold of the badge
     * @return thresholdGold threshold for the gold status
     */
    public Integer getThresholdGold() {
        return this.thresholdGold;
    }

    /**
     * Set the thresholdGold of the badge
     * @param thresholdGold threshold for the gold status
     */
    public void setThresholdGold(Integer thresholdGold) {
        this.thresholdGold = thresholdGold;
    }

    /**
     * get the image for the bronze status
     * @return bronze image
     */
    public String getBronzeImage() {
        return this.bronzeImage;
    }

    /**
     * Set the image for the bronze status
     * @param image image for the bronze status
     */
    public void setBronzeImage(String image) {
        this.bronzeImage = image;
    }

    /**
     * get the image for the silver status
     * @return silver image
     */
    public String getSilverImage() {
        return this.silverImage;
    }

    /**
     * Set the image for the silver status
     * @param image image for the silver status
     */
    public void setSilverImage(String image) {
        this.silverImage = image;
    }

    /**
     * get the image for the gold status
     * @return gold image
     */
    public String getGoldImage() {
        return this.goldImage;
    }

    /**
     * Set the image for the gold status
     * @param image image for the gold status
     */
    public void setGoldImage(String image) {
        this.goldImage = image;
    }

    /**
     * get the neutral image
     * @return neutral image
     */
    public String getNeutralImage() {
        return this.neutralImage;
    }

    /**
     * Set the neutral image
     * @param image neutral image
     */
    public void setNeutralImage(String image) {
        this.neutralImage = image;
    }

    /**
     * Arrays.toString prints null arrays as "null" and shows each I18n through its own toString.
     * String fields are wrapped in single quotes, so a null image prints as 'null'.
     */
    @Override
    public String toString() {
        return "Badge{" +
            "id='" + id + '\'' +
            ", names=" + Arrays.toString(names) +
            ", descriptions=" + Arrays.toString(descriptions) +
            ", enabled=" + enabled +
            ", thresholdBronze=" + thresholdBronze +
            ", thresholdSilver=" + thresholdSilver +
            ", thresholdGold=" + thresholdGold +
            ", bronzeImage='" + bronzeImage + '\'' +
            ", silverImage='" + silverImage + '\'' +
            ", goldImage='" + goldImage + '\'' +
            ", neutralImage='" + neutralImage + '\'' +
            '}';
    }
}
