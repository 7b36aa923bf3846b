/*
 * Immutable holder for chip-card data in three text forms given at construction. Nothing here
 * converts between them, so the caller decides what each string holds. toString prints all three
 * under a header, with null shown as the text null.
 */
package zp.msm2000ble.pg.model;

public class IccPacket {
    private String byteToString;
    private String hexTrackData;
    private String binaryData;

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("== IccPacket ==\n");
        return buf.append("byteToString : " + byteToString + "\n")
                .append("hexTrackData : " + hexTrackData + "\n")
                .append("binaryData : " + binaryData + "\n").toString();
    }

    public IccPacket(String byteToString, String hexTrackData, String binaryData) {
        this.byteToString = byteToString;
        this.hexTrackData = hexTrackData;
        this.binaryData = binaryData;
    }

    public String getByteToString() {
        return byteToString;
    }

    public String getHexTrackData() {
        return hexTrackData;
    }

    public String getbinaryData() {
        return binaryData;
    }
}
