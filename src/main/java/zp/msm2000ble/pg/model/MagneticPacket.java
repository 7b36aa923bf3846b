/*
 * Immutable result of a magnetic-stripe read, holding an error code string and a data string for
 * each of three tracks. Because of the constructor's substitution, the three data getters never
 * return null. Callers can therefore test length() on any track directly.
 */
package zp.msm2000ble.pg.model;

public class MagneticPacket {
    private String track1ErrorNo;
    private String track2ErrorNo;
    private String track3ErrorNo;
    private String track1Data;
    private String track2Data;
    private String track3Data;

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("== MagneticPacket ==\n");
        return buf.append("track1ErrorNo : " + track1ErrorNo + "\n")
                .append("track2ErrorNo : " + track2ErrorNo + "\n")
                .append("track3ErrorNo : " + track3ErrorNo + "\n")
                .append("track1Data : " + track1Data + "\n")
                .append("track2Data : " + track2Data + "\n")
                .append("track3Data : " + track3Data + "\n")
                .toString();
    }

    // null 트랙 데이터는 빈 문자열로 저장
    public MagneticPacket(String track1ErrorNo, String track2ErrorNo, String track3ErrorNo, String track1Data, String track2Data, String track3Data) {
        // Error codes get no null check, unlike the data strings, so the getTrackNErrorNo methods
        // may return null.
        this.track1ErrorNo = track1ErrorNo;
        this.track2ErrorNo = track2ErrorNo;
        this.track3ErrorNo = track3ErrorNo;

        // Example: a card read only on track 2 can be passed null for tracks 1 and 3.
        // getTrack1Data and getTrack3Data then return "", and toString shows an empty value rather
        // than null.
        if (track1Data == null)
            this.track1Data = "";
        else
            this.track1Data = track1Data;

        if (track2Data == null)
            this.track2Data = "";
        else
            this.track2Data = track2Data;

        if (track3Data == null)
            this.track3Data = "";
        else
            this.track3Data = track3Data;
    }

    public String getTrack1ErrorNo() {
        return track1ErrorNo;
    }

    public String getTrack2ErrorNo() {
        return track2ErrorNo;
    }

    public String getTrack3ErrorNo() {
        return track3ErrorNo;
    }

    public String getTrack1Data() {
        return track1Data;
    }

    public String getTrack2Data() {
        return track2Data;
    }

    public String getTrack3Data() {
        return track3Data;
    }
}
