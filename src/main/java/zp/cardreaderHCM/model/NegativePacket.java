/*
 * Immutable error reply holding an error number, a description and a message, all strings stored
 * as given with no null handling.
 */
package zp.cardreaderHCM.model;

public class NegativePacket {
	private String errorNo;
	private String errorDescription;
	private String errorMessage;
	
	/**
	 * Prints all three fields under a header, each on its own line, with null shown as the text
	 * null.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("== NegativePacket ==\n");
		buffer.append("errorNo : " + errorNo + "\n");
		buffer.append("errorDescription : " + errorDescription + "\n");
		buffer.append("errorMessage : " + errorMessage + "\n");
		return buffer.toString();
	}
	
	public NegativePacket(String errorNo, String errorDescription, String errorMessage) {
		this.errorNo = errorNo;
		this.errorDescription = errorDescription;
		this.errorMessage = errorMessage;
	}

	public String getErrorNo() {
		return errorNo;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
