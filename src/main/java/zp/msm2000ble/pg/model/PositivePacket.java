/*
 * Immutable pair of strings from a positive reply, stored as passed. getPositiveASCString returns
 * the second one, named ascString, and toString prints both under a header.
 */
package zp.msm2000ble.pg.model;

public class PositivePacket {
    private String positiveString;
    private String ascString;

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("== PositivePacket ==\n");
        return buf.append("positiveString : " + positiveString + "\n")
                .append("ascString : " + ascString + "\n").toString();
    }

    public PositivePacket(String positiveString, String ascString) {
        this.positiveString = positiveString;
        this.ascString = ascString;
    }

    public String getPositiveString() {
        return positiveString;
    }

    public String getPositiveASCString() {
        return ascString;
    }
}
