/*
 * Immutable snapshot of reader status flags and one int value, all set once through the
 * constructor and read back through getters. toString prints a labelled block of the four ICC and
 * auto-process flags only, so battWarning and voltAge are visible only through their getters.
 */
package zp.cardreaderHCM.model;

public class CommonPacket {
	private boolean battWarning;
	private boolean iccPresent;
	private boolean iccActivation;
	private boolean iccDevice;
	private boolean autoProcess;
	private int voltAge;

	/**
	 * Builds one line per flag, each ending in a newline, under a header line.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("== CommonPacket ==\n");
		buffer.append("iccPresent : " + iccPresent + "\n");
		buffer.append("iccActivation : " + iccActivation + "\n");
		buffer.append("iccDevice : " + iccDevice + "\n");
		buffer.append("autoProcess : " + autoProcess + "\n");
		return buffer.toString();
	}

	public CommonPacket(boolean battWarning, boolean iccPresent, boolean iccActivation, boolean iccDevice,
			boolean autoProcess, int voltAge) {
		this.battWarning = battWarning;
		this.iccPresent = iccPresent;
		this.iccActivation = iccActivation;
		this.iccDevice = iccDevice;
		this.autoProcess = autoProcess;
		this.voltAge = voltAge;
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

	public int getVoltAge() {
		return voltAge;
	}
}
