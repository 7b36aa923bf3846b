/*
 * Stores a box's start corner, end corner and line thickness and renders them as one BOX line.
 */
package TalriNex;

import TalriNex.Define.OBJ_TYPE;

public class SMPLabelBox extends SMPLabelObject {
 	int eX, eY, thickness;
	public SMPLabelBox(int sX, int sY, int eX, int eY, int thickness) {
		this.type = OBJ_TYPE.BOX;
		this.x = sX;
		this.y = sY;
		this.eX = eX;
		this.eY = eY;
		this.thickness = thickness;
	}

	/**
	 * Only the start corner passes through getPosition, and eX and eY are written unchanged;
	 * rotation is never set, so the start point stays unmapped too.
	 */
	public String getPrintData(int all_width, int all_height) {
		String deStr = "";
		deStr = "BOX " + getPosition(all_width, all_height) + eX + ", " + eY
				+ ", " + thickness + "\n";
		return deStr;
	}
}
