/*
 * Pairs a command result with error details for one reader reply. clear first empties each present
 * part and then drops both references, so both getters return null afterwards. toString lists the
 * present parts only while isDebug is true, as it is here. Even then the error part prints as an
 * empty line, because its own flag is off.
 */
package zp.msm2100nice.library;

public class Packet {
    /** 카드 리더 상태 */
    private CommonPacket commonPacket;

    /** 에러 상세 */
    private ErrorPacket ePacket;

    private static boolean isDebug = true;

    public void clear(){
        if (commonPacket != null)
            commonPacket.clear();
        if (ePacket != null)
            ePacket.clear();

        commonPacket = null;
        ePacket = null;
    }

    public String toString()
    {
        if (isDebug) {
            StringBuffer buf = new StringBuffer();
            buf.append("== Packet ==\n");
            if (commonPacket != null)
                buf.append(commonPacket.toString() + "\n");
            if (ePacket != null)
                buf.append(ePacket.toString() + "\n");
            return buf.toString();
        } else {
            return "";
        }
    }

    public CommonPacket getCommonPacket() {
        return commonPacket;
    }

    /**
     * @param cPacket
     *            The commonPacket to set.
     */
    public void setCommonPacket(CommonPacket cPacket) {
        this.commonPacket = cPacket;
    }

    public ErrorPacket getEPacket() {
        return ePacket;
    }

    /**
     * @param ePacket
     *            The ePacket to set.
     */
    public void setEPacket(ErrorPacket ePacket) {
        this.ePacket = ePacket;
    }
}
