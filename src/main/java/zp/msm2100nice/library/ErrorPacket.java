/*
 * Record of one reader error with an int code, a description and a message. clear nulls the two
 * strings but keeps errorNo, so the code is still readable after a clear. toString depends on the
 * private static isDebug flag. Since that flag is false here, toString returns "", and Packet's
 * listing shows no error details.
 */
package zp.msm2100nice.library;

public class ErrorPacket {
    private int errorNo; // 에러번호

    private String errorDescription; // 에러 설명

    private String errorMessage; // 에러 메세지

    /**
     * Fixed at false with no setter, so the detailed branch of toString runs only if this line is
     * changed.
     */
    private static boolean isDebug = false;

    public void clear(){
        if (errorMessage != null)
            errorMessage = null;
        if (errorDescription != null)
            errorDescription = null;
    }

    public String toString() {
        if (isDebug) {
            StringBuffer buf = new StringBuffer();
            buf.append("== ErrorPacket ==\n");
            return buf.append("errorNo : " + errorNo + "\n")
                    .append("errorDescription : " + errorDescription + "\n")
                    .append("errorMessage : " + errorMessage + "\n").toString();
        } else {
            return "";
        }
    }

    public ErrorPacket(int errorNo, String errorDescription, String errorMessage)
    {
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
