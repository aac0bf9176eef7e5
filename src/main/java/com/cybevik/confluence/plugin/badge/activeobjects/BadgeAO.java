/*
 * Active Objects entity for a badge definition, keyed by a string ID instead of a generated
 * number. It holds an enabled flag, count thresholds for the bronze, silver and gold levels, and
 * an image reference for each level plus a neutral one. BaseListener compares a user's count with
 * these thresholds to decide level-ups.
 */
package com.cybevik.confluence.plugin.badge.activeobjects;

import net.java.ao.RawEntity;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.PrimaryKey;

public interface BadgeAO extends RawEntity<String> {

    /**
     * The key is mapped to the column "ID" and must be supplied by the caller when a row is
     * created.
     */
    @NotNull
    @PrimaryKey("ID")
    public String getID();
    public void setID(String ID);

    @NotNull
    public boolean getEnabled();
    public void setEnabled(boolean enabled);

    @NotNull
    public int getThresholdBronze();
    public void setThresholdBronze(int thresholdBronze);

    @NotNull
    public int getThresholdSilver();
    public void setThresholdSilver(int thresholdSilver);

    @NotNull
    public int getThresholdGold();
    public void setThresholdGold(int thresholdGold);

    @NotNull
    public String getBronzeImage();
    public void setBronzeImage(String bronzeImage);

    @NotNull
    public String getSilverImage();
    public void setSilverImage(String silverImage);

    @NotNull
    public String getGoldImage();
    public void setGoldImage(String goldImage);

    @NotNull
    public String getNeutralImage();
    public void setNeutralImage(String neutralImage);
}
