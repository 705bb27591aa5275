/*
 * Holds one player's name and score from the scores XML; the score stays text, so "90" comes back
 * as the string "90".
 */
package com.norvolio.games.aemotor3d.model;

/**
 * One UserData entry of the scores file
 */
public class Score {

	private String player_name;

	private String score;

	public String getPlayer_name() {
		return player_name;
	}

	public void setPlayer_name(String player_name) {
		this.player_name = player_name;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
