/*
 * Active Objects entity that tracks one user's progress on one badge: a running count, the current
 * Level and a time value. The userKey_badgeID index covers lookups by that pair, and each of the
 * two columns is also indexed on its own.
 */
package com.cybevik.confluence.plugin.badge.activeobjects;

import com.cybevik.confluence.plugin.badge.enums.Level;

import net.java.ao.Entity;
import net.java.ao.schema.Index;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.Indexes;
import net.java.ao.schema.NotNull;

@Indexes(
    @Index(name = "userKey_badgeID", methodNames = { "getUserKey", "getBadgeID" })
)
public interface UserAO extends Entity {

    @Indexed
    @NotNull
    public String getUserKey();
    public void setUserKey(String userKey);

    @Indexed
    @NotNull
    public String getBadgeID();
    public void setBadgeID(String badgeID);

    // BaseListener compares this count with the thresholds in BadgeAO to trigger level-ups.
    @NotNull
    public int getCount();
    public void setCount(int count);

    @NotNull
    public Level getLevel();
    public void setLevel(Level level);

    @NotNull
    public long getTime();
    public void setTime(long time);
}
