/*
 * Carries one stored push message. The constructor fills the fields read from a row, and the
 * expiry and the image bytes are set afterwards through their setters, so both stay null until
 * then.
 */
package net.mitazo.apnsettings.model;

/**
 * A push message as it is stored in the notifications table.
 */
public class NotificationItem {

	private long id;
	private String title;
	private String message;
	private String timestamp;
	private String url;
	private String imageUrl;
	private String source;
	private String type;
	/**
	 * Whether the message has been opened; it is fixed at construction and has no setter.
	 */
	private boolean read;
	private String expiresOn;
	/**
	 * Picture data kept with the row; null until setImageBytes is called.
	 */
	private byte[] imageBytes;

	public NotificationItem(long id, String title, String message, String timestamp, String url, String imageUrl,
			String source, String type, boolean read) {
		this.id = id;
		this.title = title;
		this.message = message;
		this.timestamp = timestamp;
		this.url = url;
		this.imageUrl = imageUrl;
		this.source = source;
		this.type = type;
		this.read = read;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getUrl() {
		return url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getSource() {
		return source;
	}

	public String getType() {
		return type;
	}

	public boolean isRead() {
		return read;
	}

	public String getExpiresOn() {
		return expiresOn;
	}

	public void setExpiresOn(String expiresOn) {
		this.expiresOn = expiresOn;
	}

	public byte[] getImageBytes() {
		return imageBytes;
	}

	public void setImageBytes(byte[] imageBytes) {
		this.imageBytes = imageBytes;
	}
}
