/*
 * Bundles a username and a page number with the RankingAO records for that page, as passed to the
 * constructor; all three fields are final, and the list reference is returned unchanged.
 */
package com.cybevik.confluence.plugin.badge.objects.dto;

import com.cybevik.confluence.plugin.badge.activeobjects.RankingAO;

import java.util.List;

public class UserRankingWithAO {

	private final String userName;

	private final int page;

	private final List<RankingAO> ranking;
	

	public UserRankingWithAO(final String userName, final int page, final List<RankingAO> ranking) {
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


	public List<RankingAO> getRanking() {
		return ranking;
	}

}
