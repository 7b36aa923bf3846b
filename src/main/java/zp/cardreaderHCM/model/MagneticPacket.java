/*
 * Immutable result of a magnetic read: three error numbers and three track data strings, one pair
 * per track, set once in the constructor.
 */
package zp.cardreaderHCM.model;

public class MagneticPacket {
	private String track1ErrorNo;
	private String track2ErrorNo;
	private String track3ErrorNo;
	private String track1Data;
	private String track2Data;
	private String track3Data;
	
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("== MagneticPacket ==\n");
		buffer.append("track1ErrorNo : " + track1ErrorNo + "\n");
		buffer.append("track2ErrorNo : " + track2ErrorNo + "\n");
		buffer.append("track3ErrorNo : " + track3ErrorNo + "\n");
		buffer.append("track1Data : " + track1Data + "\n");
		buffer.append("track2Data : " + track2Data + "\n");
		buffer.append("track3Data : " + track3Data + "\n");
		return buffer.toString();
	}

	/**
	 * Error numbers are stored as given and may be null, but each track data argument is
	 * normalized, so the data getters never return null.
	 */
	public MagneticPacket(String track1ErrorNo, String track2ErrorNo, String track3ErrorNo, String track1Data, String track2Data, String track3Data) {
		this.track1ErrorNo = track1ErrorNo;
		this.track2ErrorNo = track2ErrorNo;
		this.track3ErrorNo = track3ErrorNo;
		
		// 트랙 데이터가 없으면 빈 문자열로 저장
		if (track1Data == null)
			this.track1Data = "";
		else
			this.track1Data = track1Data;
		
		// For example, passing null here makes getTrack2Data() return an empty string and toString
		// print track2Data followed by nothing.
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

	/**
	 * Never null; empty when no data was supplied for track 1.
	 */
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
