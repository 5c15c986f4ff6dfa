/*
 * Holds a player's id, display name and image address, set once by the constructor and only read
 * through getters.
 */
package com.belneza;

/**
 * A Google Play Games player.
 */
public class GoogleUser {
	private String id, name, imageUrl;

	public GoogleUser(String id, String name, String imageUrl) {
		this.id = id;
		this.name = name;
		this.imageUrl = imageUrl;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
