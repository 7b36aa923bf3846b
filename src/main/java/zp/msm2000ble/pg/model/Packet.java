/*
 * Gathers the parts of one decoded reader reply. The parts are a status/result part, positive and
 * negative replies, magnetic data, firmware version, detection string, error details and chip-card
 * data. Any mix of parts may be set, and each unset part stays null, so a caller must null-check
 * the getter it uses. toString prints only the parts that are present, in a fixed order. clear
 * releases only the common part.
 */
package zp.msm2000ble.pg.model;

public class Packet {
    /** 카드 리더 상태 */
    private CommonPacket commonPacket;
    private PositivePacket pPacket;
    /** 에러 메시지 */
    private NegativePacket nPacket;
    /** 마그네틱 정보 */
    private MagneticPacket mPacket;
    /** 펌웨어 버전 */
    private VersionPacket vPacket;
    /** 카드 리더 인식 */
    private DetectedPacket dPacket;
    /** 에러 상세 */
    private ErrorPacket ePacket;
    private IccPacket iPacket;

    /**
     * Empties the common part's track strings, then drops the reference. Every other part stays
     * set, so a later reply stored in the same object still carries them unless each is set again.
     */
    public void clear() {
        if (commonPacket != null)
            commonPacket.clear();
        commonPacket = null;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("== Packet ==\n");
        // Each present part adds its own header and lines plus one more line break. With no parts
        // set the result is just the header line.
        if (commonPacket != null)
            buf.append(commonPacket.toString() + "\n");
        if (pPacket != null)
            buf.append(pPacket.toString() + "\n");
        if (nPacket != null)
            buf.append(nPacket.toString() + "\n");
        if (mPacket != null)
            buf.append(mPacket.toString() + "\n");
        if (vPacket != null)
            buf.append(vPacket.toString() + "\n");
        if (dPacket != null)
            buf.append(dPacket.toString() + "\n");
        if (ePacket != null)
            buf.append(ePacket.toString() + "\n");
        if (iPacket != null)
            buf.append(iPacket.toString() + "\n");
        return buf.toString();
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

    public PositivePacket getPPacket() {
        return pPacket;
    }

    /**
     * @param pPacket
     *            The pPacket to set.
     */
    public void setPPacket(PositivePacket pPacket) {
        this.pPacket = pPacket;
    }

    public NegativePacket getNPacket() {
        return nPacket;
    }

    /**
     * @param nPacket
     *            The nPacket to set.
     */
    public void setNPacket(NegativePacket nPacket) {
        this.nPacket = nPacket;
    }

    public MagneticPacket getMPacket() {
        return mPacket;
    }

    /**
     * @param mPacket
     *            The mPacket to set.
     */
    public void setMPacket(MagneticPacket mPacket) {
        this.mPacket = mPacket;
    }

    public VersionPacket getVPacket() {
        return vPacket;
    }

    /**
     * @param vPacket
     *            The vPacket to set.
     */
    public void setVPacket(VersionPacket vPacket) {
        this.vPacket = vPacket;
    }

    public DetectedPacket getDPacket() {
        return dPacket;
    }

    /**
     * @param dPacket
     *            The dPacket to set.
     */
    public void setDPacket(DetectedPacket dPacket) {
        this.dPacket = dPacket;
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

    /**
     * Same field as getEPacket/setEPacket. The two pairs are aliases, so a value set through
     * either one is what both getters return.
     */
    public ErrorPacket getErrorPacket() {
        return ePacket;
    }

    /**
     * @param ePacket
     *            The ePacket to set.
     */
    public void setErrorPacket(ErrorPacket ePacket) {
        this.ePacket = ePacket;
    }

    public IccPacket getIPacket() {
        return iPacket;
    }

    public void setIPacket(IccPacket iPacket) {
        this.iPacket = iPacket;
    }
}
