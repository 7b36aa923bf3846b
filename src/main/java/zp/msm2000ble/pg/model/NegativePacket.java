/*
 * Immutable record of a negative reply from the reader: an error number, a description and a
 * message. It has the same layout as ErrorPacket except that errorNo is a String rather than an
 * int, so the two cannot be swapped without converting the code.
 */
package zp.msm2000ble.pg.model;

public class NegativePacket {
    private String errorNo;
    private String errorDescription;
    private String errorMessage;

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("== NegativePacket ==\n");
        return buf.append("errorNo : " + errorNo + "\n")
                .append("errorDescription : " + errorDescription + "\n")
                .append("errorMessage : " + errorMessage + "\n").toString();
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
