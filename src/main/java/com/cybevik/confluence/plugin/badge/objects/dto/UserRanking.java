package com.cybevik.confluence.plugin.badge.objects.dto;

import java.util.List;

/**
 * UserRanking.java contains the type UserRanking.
 * This DTO carries information about all Ranks from one user.
 *
 */
public class UserRanking {

	private final String userName;

	private final int page;

	private final List<RankingRow> ranking;
	
	
	/**
	 * The list is stored as given without a copy, so later changes to it show through getRanking.
	 */
	public UserRanking(String userName, int page, List<RankingRow> ranking) {
		this.userName = userName;
		this.page = page;
		this.ranking = ranking;
	}


	public String getUserName() {
		return userName;
	}


	public int getPage() {
		return page;
	}


	public List<RankingRow> getRanking() {
		return ranking;
	}

}
