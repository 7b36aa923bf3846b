/*
 * Immutable holder of three strings kept as given, with getters and a labelled toString.
 */
package zp.cardreaderHCM.model;

public class IccPacket {
	private String byteToString;
	private String hexTrackData;
	private String axciiTrackData;
	
	/**
	 * Prints the three fields in constructor order, one per line; a null field appears as the text
	 * null because string concatenation converts it.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("== IccPacket ==\n");
		buffer.append("byteToString : " + byteToString + "\n");
		buffer.append("hexTrackData : " + hexTrackData + "\n");
		buffer.append("axciiTrackData : " + axciiTrackData + "\n");
		return buffer.toString();
	}

	public IccPacket(String byteToString, String hexTrackData, String axciiTrackData) {
		this.byteToString = byteToString;
		this.hexTrackData = hexTrackData;
		this.axciiTrackData = axciiTrackData;
	}

	public String getByteToString() {
		return byteToString;
	}

	public String getHexTrackData() {
		return hexTrackData;
	}

	public String getAxciiTrackData() {
		return axciiTrackData;
	}
}
