/*
 * Holds the reader firmware version string. toString appends it straight after the header, with no
 * label or trailing newline, and prints null if none was given.
 */
package zp.msm2000ble.pg.model;

public class VersionPacket {

    private String fwVersion;

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("== VersionPacket ==\n");
        return buf.append(fwVersion).toString();
    }

    public VersionPacket(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public String getFwVersion() {
        return fwVersion;
    }
}
