/*
 * Immutable holder of one positive-reply string, returned by its getter and printed under a header
 * by toString.
 */
package zp.cardreaderHCM.model;

public class PositivePacket {
	private String positiveString;

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("== PositivePacket ==\n");
		buffer.append("positiveString : " + positiveString + "\n");
		return buffer.toString();
	}

	public PositivePacket(String positiveString) {
		this.positiveString = positiveString;
	}

	public String getPositiveString() {
		return positiveString;
	}
}
