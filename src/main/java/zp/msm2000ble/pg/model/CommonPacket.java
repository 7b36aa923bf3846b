/*
 * Holds one reader response in one of two shapes, chosen by the constructor used. One shape is a
 * status snapshot: battery warning, chip-card presence, activation, device and auto-process flags,
 * plus voltage. The other is a command result with track text in hex and ASCII. The fields of the
 * unused shape keep Java defaults (null, false or 0). Only the two track strings can be dropped
 * later, through clear. toString prints the four ICC and auto-process flags, the result code and
 * both track strings, but not battWarning or voltage.
 */
package zp.msm2000ble.pg.model;

public class CommonPacket {
    private String commandResult;
    private String hexTrackData;
    private String axciiTrackData;

    private boolean iccPresent;
    private boolean iccActivation;
    private boolean iccDevice;
    private boolean autoProcess;
    private boolean battWarning;

    private int voltage;


    /**
     * Nulls both track strings so the object stops holding them; commandResult and the status
     * flags are left unchanged.
     */
    public void clear() {
        if (hexTrackData != null)
            hexTrackData = null;
        if (axciiTrackData != null)
            axciiTrackData = null;
    }


    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("== CommonPacket ==\n");
        buf.append("iccPresent : " + iccPresent+ "\n");
        buf.append("iccActivation : " + iccActivation + "\n");
        buf.append("iccDevice : " + iccDevice+ "\n");
        buf.append("autoProcess : " + autoProcess+ "\n");
        // A non-empty result code adds an extra header line before the result line. With a null or
        // empty code only the field lines follow, and a null code prints as the text null.
        if (commandResult != null && commandResult.length() > 0)
            buf.append("CommonPacket\n");
        return buf.append("ResultCode : " + commandResult + "\n")
                .append("hexTrackData : " + hexTrackData + "\n")
                .append("axciiTrackData : " + axciiTrackData + "\n").toString();
    }

    /**
     * Status form: commandResult and both track strings stay null.
     */
    public CommonPacket(boolean battWarning, boolean iccPresent, boolean iccActivation, boolean iccDevice, boolean autoProcess, int voltage) {
        this.battWarning = battWarning;
        this.iccPresent = iccPresent;
        this.iccActivation = iccActivation;
        this.iccDevice = iccDevice;
        this.autoProcess = autoProcess;
        this.voltage = voltage;
    }


    public boolean isBattWarning() {
        return battWarning;
    }

    public boolean isIccPresent() {
        return iccPresent;
    }

    public boolean isIccActivation() {
        return iccActivation;
    }

    public boolean isIccDevice() {
        return iccDevice;
    }

    public boolean isAutoProcess() {
        return autoProcess;
    }

    public int getVoltage() {
        return voltage;
    }


    /**
     * Result form: all status flags stay false and voltage stays 0.
     */
    public CommonPacket(String commandResult, String hexTrackData, String axciiTrackData) {
        this.commandResult = commandResult;
        this.hexTrackData = hexTrackData;
        this.axciiTrackData = axciiTrackData;
    }

    public String getcommandResult() {
        return commandResult;
    }

    public String getHexTrackData() {
        return hexTrackData;
    }

    public String getAxciiTrackData() {
        return axciiTrackData;
    }
}
