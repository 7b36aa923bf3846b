/*
 * Immutable record of one reader error. It holds an int code, a description and a message, all
 * fixed by the constructor and read through getters. toString lays them out one per line under a
 * header, and null strings print as the text null.
 */
package zp.msm2000ble.pg.model;

public class ErrorPacket {
    private int errorNo; // 에러번호

    private String errorDescription; // 에러 설명

    private String errorMessage; // 에러 메세지

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("== ErrorPacket ==\n");
        return buf.append("errorNo : " + errorNo + "\n")
                .append("errorDescription : " + errorDescription + "\n")
                .append("errorMessage : " + errorMessage + "\n").toString();
    }

    public ErrorPacket(int errorNo, String errorDescription, String errorMessage) {
        this.errorNo = errorNo;
        this.errorDescription = errorDescription;
        this.errorMessage = errorMessage;
    }

    public int getErrorNo() {
        return errorNo;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
