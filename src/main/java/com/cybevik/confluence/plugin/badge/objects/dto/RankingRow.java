/*
 * Represents one user's line in a paged ranking, with fixed user identity fields set at
 * construction and a mutable rank, page, per-tier badge counts, total and points. The constructor
 * rejects a missing key or username and falls back to the username for the full name. Counters
 * start at zero and are filled through setters or increments, after which calculateTotal brings
 * total in line.
 */
package com.cybevik.confluence.plugin.badge.objects.dto;

import com.cybevik.confluence.plugin.badge.utils.Convert;

/**
 * RankingRow.java contains the type RankingRow.
 * This file carries information about one rank in ranking.
 *
 */
public class RankingRow {
	
	/**
	 * Neither constructor sets this, so it stays 0 until setPage is called.
	 */
	private int page;

	private final String userKey;

	private final String userName;
	
	private final String userFullName;

	private final String userProfilePicture;

	private int rank;
	
	private int bronzeBadges;
	
	private int silverBadges;
	
	private int goldBadges;
	
	private int total;
	
	private int points;
	
	
	/**
	 * userKey and userName must pass the Convert.isEmpty checks or an IllegalArgumentException is
	 * thrown; when userFullName is reported empty, userName is used instead, while
	 * userProfilePicture is kept as given, even null.
	 */
	public RankingRow(final String userKey, final String userName, final String userFullName, final String userProfilePicture) {
		if (Convert.isEmpty(userKey)) {
			throw new IllegalArgumentException("userKey can't be null or empty string.");
		}
		if (Convert.isEmpty(userName)) {
			throw new IllegalArgumentException("userName can't be null or empty string.");
		}

		this.userKey = userKey;
		this.userName = userName;
		this.userFullName = Convert.isEmpty(userFullName) ? userName : userFullName;
		this.userProfilePicture = userProfilePicture;
		this.rank = 0;
		this.bronzeBadges = 0;
		this.silverBadges = 0;
		this.goldBadges = 0;
		this.total = 0;
		this.points = 0;
	}
	
	
	/**
	 * Uses the key as the username too, so for key "u1" getKey and getUsername both return "u1"
	 * and getUserFullName falls back to "u1"; an empty key still throws.
	 */
	public RankingRow(final String userKey) {
		this(userKey, userKey, null, null);
	}


	public int getPage() {
		return page;
	}
	
	
	public void setPage(int page) {
		this.page = page;
	}


	public String getKey() {
		return userKey;
	}


	public String getUsername() {
		return userName;
	}

	
	public String getUserFullName() {
		return userFullName;
	}
	
	
	public String getUserProfilePicture() {
		return userProfilePicture;
	}


	public int getRank() {
		return rank;
	}


	public void setRank(final int rank) {
		this.rank = rank;
	}
	
	
	public int getBronzeBadges() {
		return bronzeBadges;
	}
	
	
	public void setBronzeBadges(final int bronzeBadges) {
		this.bronzeBadges = bronzeBadges;
	}

	
	public void incrementBronzeBadges() {
		++bronzeBadges;
	}
	
	
	public int getSilverBadges() {
		return silverBadges;
	}
	
	
	public void setSilverBadges(final int silverBadges) {
		this.silverBadges = silverBadges;
	}

	
	public void incrementSilverBadges() {
		++silverBadges;
	}
	
	
	public int getGoldBadges() {
		return goldBadges;
	}
	
	
	public void setGoldBadges(final int goldBadges) {
		this.goldBadges = goldBadges;
	}

	
	public void incrementGoldBadges() {
		++goldBadges;
	}
	

	public int getTotal() {
		return total;
	}

	
	public void setTotal(final int total) {
		this.total = total;
	}

	
	/**
	 * Needed after the increment methods, which do not touch total; e.g. 1 bronze, 2 silver and 1
	 * gold give 4.
	 */
	public void calculateTotal() {
		this.total = bronzeBadges + silverBadges + goldBadges;
	}
	
	
	public int getPoints() {
		return points;
	}

	
	public void setPoints(final int points) {
		this.points = points;
	}
	

	@Override
	public String toString() {
		return "RankingRow{" +
				"page=" + page +
				", userKey='" + userKey + '\'' +
				", userName='" + userName + '\'' +
				", userFullName='" + userFullName + '\'' +
				", userProfilePicture='" + userProfilePicture + '\'' +
				", rank=" + rank +
				", bronzeBadges=" + bronzeBadges +
				", silverBadges=" + silverBadges +
				", goldBadges=" + goldBadges +
				", total=" + total +
				", points=" + points +
				'}';
	}

}
