/*
 * Replacement for the analytics SDK com.tendcloud.tenddata, which no registry serves:
 * the player's account, whose level and server are recorded under its id.
 */
package com.tendcloud.tenddata;

public class TDGAAccount {
	private final String accountId;

	private TDGAAccount(String accountId) {
		this.accountId = accountId;
	}

	public static TDGAAccount setAccount(String accountId) {
		TalkingDataGA.record("setAccount", accountId);
		return new TDGAAccount(accountId);
	}

	public void setLevel(int level) {
		TalkingDataGA.record("setLevel", accountId, level);
	}

	public void setGameServer(String gameServer) {
		TalkingDataGA.record("setGameServer", accountId, gameServer);
	}
}
