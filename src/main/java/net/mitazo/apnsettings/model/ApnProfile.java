/*
 * Holds a named APN profile; the constructor lowercases the key, so a null key throws
 * NullPointerException.
 */
package net.mitazo.apnsettings.model;

public class ApnProfile {

	private String name;
	private String apn;
	private String key;

	public ApnProfile(String name, String apn, String key) {
		this.name = name;
		this.apn = apn;
		this.key = key.toLowerCase();
	}

	public String getName() {
		return name;
	}

	public String getApn() {
		return apn;
	}

}
