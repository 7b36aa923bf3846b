/*
 * Holds the result of one reader command: a result code plus the track data as hex and ASCII text.
 * clear nulls all three strings, so every getter returns null after it. toString prints the result
 * line only for a non-empty code, then both track lines.
 */
package zp.msm2100nice.library;

public class CommonPacket {
    private String commandResult;
    private String hexTrackData;
    private String axciiTrackData;

    public void clear(){
        if (commandResult != null)
            commandResult = null;
        if (hexTrackData != null)
            hexTrackData = null;
        if (axciiTrackData != null)
            axciiTrackData = null;
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        if (commandResult != null && commandResult.length() > 0)
            buf.append("Result : " + commandResult+ "\n");
        return buf.append("hexTrackData : " + hexTrackData + "\n")
                .append("axciiTrackData : " +axciiTrackData + "\n").toString();
    }

    public CommonPacket(String commandResult, String hexTrackData, String axciiTrackData)
    {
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
