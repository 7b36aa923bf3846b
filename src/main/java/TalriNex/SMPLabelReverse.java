/*
 * Stores a rectangular region and renders it as one REVERSE line.
 */
package TalriNex;

import TalriNex.Define.OBJ_TYPE;

public class SMPLabelReverse extends SMPLabelObject {

	/**
	 * The third and fourth arguments land in width and height and are written unchanged after the
	 * start point; rotation stays null.
	 */
	public SMPLabelReverse(int sX, int sY, int eX, int eY) {
		this.type = OBJ_TYPE.REVERS;
		this.x = sX;
		this.y = sY;
		this.width = eX;
		this.height = eY;
	}

	public String getPrintData(int all_width, int all_height) {
		String deStr = "";
		deStr = "REVERSE " + getPosition(all_width, all_height) + width + ", "
				+ height + "\n";
		return deStr;
	}

}
