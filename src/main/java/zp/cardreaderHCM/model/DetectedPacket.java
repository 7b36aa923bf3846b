/*
 * Immutable holder for one string, with a toString that prints it under a header; a null string
 * prints as the text null.
 */
package zp.cardreaderHCM.model;

public class DetectedPacket {
	private String detectedString;
	
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("== DetectedPacket ==\n");
		buffer.append("detectedString : " + detectedString + "\n");
		return buffer.toString();
	}

	public DetectedPacket(String detectedString) {
		this.detectedString = detectedString;
	}

	public String getDetectedString() {
		return detectedString;
	}
}
