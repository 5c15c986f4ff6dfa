package com.google.android.gms.games;

/**
 * Stand-in for a Google Play Games player (part of the Google Play Games stand-in).
 */
public class Player {
	private final String playerId, displayName, iconImageUrl;

	public Player(String playerId, String displayName, String iconImageUrl) {
		this.playerId = playerId;
		this.displayName = displayName;
		this.iconImageUrl = iconImageUrl;
	}

	public String getPlayerId() {
		return playerId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public boolean hasIconImage() {
		return iconImageUrl != null;
	}

	public String getIconImageUrl() {
		return iconImageUrl;
	}
}
