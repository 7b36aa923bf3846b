/*
 * Immutable holder of one firmware version string, set in the constructor and printed under a
 * header by toString.
 */
package zp.cardreaderHCM.model;

/**
 * Version 정보
 */
public class VersionPacket {
	private String fwVersion;
	
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("== VersionPacket ==\n");
		buffer.append("fwVersion : " + fwVersion + "\n");
		return buffer.toString();
	}
	
	public VersionPacket(String fwVersion) {
		this.fwVersion = fwVersion;
	}

	public String getFwVersion() {
		return fwVersion;
	}
}
