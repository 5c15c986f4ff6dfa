package com.belneza;

import java.io.Serializable;

/**
 * This class is the Belneza user data of the SDK.
 *
 */
public class BelnezaUser implements Serializable{
	private String uid = "";
	private String name = "";
	private String token = "";
	private String accessToken = "";
	private boolean isLogined = false;
	private boolean isBinded = false;

	/**
	 * The constructor leaves name at "" and isBinded at false, so every field starts non-null.
	 */
	public BelnezaUser() {
		this.uid = "";
		this.token = "";
		this.accessToken = "";
		this.isLogined = false;
	}

	public String getAccessToken() {
		return this.accessToken;
	}

	public String getUid() {
		return this.uid;
	}

	public String getName() {
		return this.name;
	}

	public String getToken() {
		return this.token;
	}

	public boolean isLogined() {
		return this.isLogined;
	}
	
	public boolean isBinded() {
		return this.isBinded;
	}

	/**
	 * The setters are package-private, so code outside com.belneza can only read this state.
	 * Setters accept null, so the non-null start holds only until a setter is given null.
	 */
	void setLogined(boolean isLogined) {
		this.isLogined = isLogined;
	}
	
	void setBinded(boolean isBinded) {
		this.isBinded = isBinded;
	}

	void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	void setUid(String uid) {
		this.uid = uid;
	}

	void setName(String name) {
		this.name = name;
	}

	void setToken(String token) {
		this.token = token;
	}
}
