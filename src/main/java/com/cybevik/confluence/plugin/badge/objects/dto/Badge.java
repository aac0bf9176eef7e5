/*
 * Describes one badge definition (identifier, display name and description, an enabled flag, three
 * tier thresholds, and image paths for bronze, silver, gold and a neutral state) in a shape that
 * both JAXB and Gson can map. It is built either from a stored BadgeAO record, copying everything
 * except the text fields from it, or from the no-argument constructor. That constructor fills
 * defaults, which de or en then turn into a German or English template. All fields stay mutable
 * through setters.
 */
package com.cybevik.confluence.plugin.badge.objects.dto;

import com.cybevik.confluence.plugin.badge.activeobjects.BadgeAO;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Badge {

    @XmlElement
    @SerializedName("id")
    @Expose
    private String id;

    @XmlElement
    @SerializedName("name")
    @Expose
    private String name;

    @XmlElement
    @SerializedName("description")
    @Expose
    private String description;

    /**
     * The boxed types Boolean and Integer let enabled and the thresholds hold null, which the
     * primitive counters in the row DTOs cannot.
     */
    @XmlElement
    @SerializedName("enabled")
    @Expose
    private Boolean enabled;

    @XmlElement
    @SerializedName("thresholdBronze")
    @Expose
    private Integer thresholdBronze;

    @XmlElement
    @SerializedName("thresholdSilver")
    @Expose
    private Integer thresholdSilver;

    @XmlElement
    @SerializedName("thresholdGold")
    @Expose
    private Integer thresholdGold;

    @XmlElement
    @SerializedName("bronzeImage")
    @Expose
    private String bronzeImage;

    @XmlElement
    @SerializedName("silverImage")
    @Expose
    private String silverImage;

    @XmlElement
    @SerializedName("goldImage")
    @Expose
    private String goldImage;

    @XmlElement
    @SerializedName("neutralImage")
    @Expose
    private String neutralImage;


    /**
     * Copies id, enabled flag, thresholds and all four images from the record; name and
     * description come from the caller rather than from badgeAO, which must not be null.
     */
    public Badge(final BadgeAO badgeAO, String name, String description) {
        this.id = badgeAO.getID();
        this.name = name;
        this.description = description;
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
     * Builds a disabled template with empty text, thresholds 1, 10 and 25 for bronze, silver and
     * gold, and the four default images served from the plugin's download resources.
     */
    public Badge() {
        this.id = "";
        this.name = "";
        this.description = "";
        this.enabled = false;
        this.thresholdBronze = 1;
        this.thresholdSilver = 10;
        this.thresholdGold = 25;
        // Default Badge
        this.bronzeImage = "/download/resources/com.cybevik.confluence.plugin.badge:badge-resources/images/badges/default/bronze-badge.png";
        this.silverImage = "/download/resources/com.cybevik.confluence.plugin.badge:badge-resources/images/badges/default/silver-badge.png";
        this.goldImage = "/download/resources/com.cybevik.confluence.plugin.badge:badge-resources/images/badges/default/gold-badge.png";
        this.neutralImage = "/download/resources/com.cybevik.confluence.plugin.badge:badge-resources/images/badges/default/neutral-badge.png";
    }


    /**
     * Overwrites only id, name and description with German template text and returns the same
     * instance, so it chains after new Badge(); thresholds, images and enabled stay as they were.
     */
    public Badge de() {
        this.setId("neues.badge");
        this.setName("Neues Badge");
        this.setDescription("Beschreiben Sie hier ihr Badge.");
        return this;
    }


    /**
     * English counterpart of de: sets id, name and description to English template text and
     * returns this for chaining.
     */
    public Badge en() {
        this.setId("new.badge");
        this.setName("New Badge");
        this.setDescription("Describe your badge here.");
        return this;
    }


    public String getId() {
        return id;
    }


    public void setId(String id) {
        this.id = id;
    }


    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public String getDescription() {
        return description;
    }


    public void setDescription(String description) {
        this.description = description;
    }


    public Boolean getEnabled() {
        return enabled;
    }


    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }


    public Integer getThresholdBronze() {
        return thresholdBronze;
    }


    public void setThresholdBronze(Integer thresholdBronze) {
        this.thresholdBronze = thresholdBronze;
    }


    public Integer getThresholdSilver() {
        return thresholdSilver;
    }


    public void setThresholdSilver(Integer thresholdSilver) {
        this.thresholdSilver = thresholdSilver;
    }


    public Integer getThresholdGold() {
        return thresholdGold;
    }


    public void setThresholdGold(Integer thresholdGold) {
        this.thresholdGold = thresholdGold;
    }


    public String getBronzeImage() {
        return bronzeImage;
    }


    public void setBronzeImage(String bronzeImage) {
        this.bronzeImage = bronzeImage;
    }


    public String getSilverImage() {
        return silverImage;
    }


    public void setSilverImage(String silverImage) {
        this.silverImage = silverImage;
    }


    public String getGoldImage() {
        return goldImage;
    }


    public void setGoldImage(String goldImage) {
        this.goldImage = goldImage;
    }


    public String getNeutralImage() {
        return neutralImage;
    }


    public void setNeutralImage(String neutralImage) {
        this.neutralImage = neutralImage;
    }


    @Override
    public String toString() {
        return "Badge{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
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
