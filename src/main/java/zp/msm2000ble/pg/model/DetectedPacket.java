/*
 * Wraps the single string reported on reader detection and prints it under its own header for
 * logging.
 */
package zp.msm2000ble.pg.model;

public class DetectedPacket {
    private String detectedString;

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("== DetectedPacket ==\n");
        return buf.append("detectedString : " + detectedString + "\n")
                .toString();
    }

    public DetectedPacket(String detectedString) {
        this.detectedString = detectedString;
    }

    public String getDetectedString() {
        return detectedString;
    }
}
