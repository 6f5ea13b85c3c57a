/*
 * Holds one APN record as strings that the constructor fills once and the getters only read.
 * Identity rests on the key alone, so lists and sets treat a reloaded copy as the same record.
 * toString builds the labelled text that is shared.
 */
package net.mitazo.apnsettings.model;

/**
 * One APN record of the "recordscore" database, with its country's ISO code.
 */
public class ApnRecord {

	/**
	 * The record's identity: equals and hashCode look at this field and ignore every other one.
	 */
	private String key;
	private String country;
	private String name;
	private String detail;
	private String accountName;
	private String apn;
	private String proxy;
	private String port;
	private String userName;
	private String password;
	private String server;
	private String mmsc;
	private String mmsProxy;
	private String mmsPort;
	private String mcc;
	private String mnc;
	private String authenticationType;
	private String apnType;
	private String apnProtocol;
	private String apnRoamingProtocol;
	private String apnEnable;
	private String bearer;
	private String mvnoType;
	private String mvnoValue;
	private String comment;
	private String countryCode;

	/**
	 * Takes every field in column order and stores it as given; a null is kept as is and later
	 * shown as an empty value by toString.
	 */
	public ApnRecord(String key, String country, String name, String detail, String accountName, String apn,
			String proxy, String port, String userName, String password, String server, String mmsc,
			String mmsProxy, String mmsPort, String mcc, String mnc, String authenticationType, String apnType,
			String apnProtocol, String apnRoamingProtocol, String apnEnable, String bearer, String mvnoType,
			String mvnoValue, String comment, String countryCode) {
		this.key = key;
		this.country = country;
		this.name = name;
		this.detail = detail;
		this.accountName = accountName;
		this.apn = apn;
		this.proxy = proxy;
		this.port = port;
		this.userName = userName;
		this.password = password;
		this.server = server;
		this.mmsc = mmsc;
		this.mmsProxy = mmsProxy;
		this.mmsPort = mmsPort;
		this.mcc = mcc;
		this.mnc = mnc;
		this.authenticationType = authenticationType;
		this.apnType = apnType;
		this.apnProtocol = apnProtocol;
		this.apnRoamingProtocol = apnRoamingProtocol;
		this.apnEnable = apnEnable;
		this.bearer = bearer;
		this.mvnoType = mvnoType;
		this.mvnoValue = mvnoValue;
		this.comment = comment;
		this.countryCode = countryCode;
	}

	public String getKey() {
		return key;
	}

	public String getCountry() {
		return country;
	}

	public String getName() {
		return name;
	}

	/**
	 * The record type, e.g. "Internet" or "MMS".
	 */
	public String getDetail() {
		return detail;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getApn() {
		return apn;
	}

	public String getProxy() {
		return proxy;
	}

	public String getPort() {
		return port;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public String getServer() {
		return server;
	}

	public String getMmsc() {
		return mmsc;
	}

	public String getMmsProxy() {
		return mmsProxy;
	}

	public String getMmsPort() {
		return mmsPort;
	}

	public String getMcc() {
		return mcc;
	}

	public String getMnc() {
		return mnc;
	}

	public String getAuthenticationType() {
		return authenticationType;
	}

	public String getApnType() {
		return apnType;
	}

	public String getApnProtocol() {
		return apnProtocol;
	}

	public String getApnEnable() {
		return apnEnable;
	}

	public String getBearer() {
		return bearer;
	}

	public String getComment() {
		return comment;
	}

	/**
	 * The country's ISO 3166 alpha-2 code, also the name of its flag asset.
	 */
	public String getCountryCode() {
		return countryCode;
	}

	/**
	 * Records are the same when their keys are: a reloaded list holds new objects for them.
	 */
	@Override
	public boolean equals(Object other) {
		// Both keys pass through String.valueOf, so a null key doesn't throw. Two records with key
		// "3" are equal even when every other field differs.
		return other instanceof ApnRecord && String.valueOf(key).equals(String.valueOf(((ApnRecord) other).key));
	}

	@Override
	public int hashCode() {
		// Hashes the same String.valueOf form of the key that equals compares, so equal records
		// always give the same hash.
		return String.valueOf(key).hashCode();
	}

	/**
	 * The share text: the APN settings, one per line.
	 */
	@Override
	public String toString() {
		// Each pair is a label and its value, in the order of the shared lines. Account name, APN
		// enable and comment are not among them.
		String[][] lines = {
				{ "Operator", name }, { "Country", country }, { "Type", detail }, { "APN", apn },
				{ "Proxy", proxy }, { "Port", port }, { "Username", userName }, { "Password", password },
				{ "Server", server }, { "MMSC", mmsc }, { "MMS proxy", mmsProxy }, { "MMS port", mmsPort },
				{ "MCC", mcc }, { "MNC", mnc }, { "Authentication type", authenticationType },
				{ "APN type", apnType }, { "APN protocol", apnProtocol },
				{ "APN roaming protocol", apnRoamingProtocol }, { "Bearer", bearer },
				{ "MVNO type", mvnoType }, { "MVNO value", mvnoValue } };
		StringBuilder text = new StringBuilder();
		for (String[] line : lines) {
			// A null value prints as nothing, so every label still appears; for example, a null
			// proxy gives the line "Proxy: ".
			text.append(line[0]).append(": ").append(line[1] == null ? "" : line[1]).append('\n');
		}
		// trim drops the final newline, and also the trailing space when the last value is empty,
		// so the text then ends in "MVNO value:".
		return text.toString().trim();
	}
}
