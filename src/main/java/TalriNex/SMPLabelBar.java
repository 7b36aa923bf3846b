/*
 * Holds a filled bar's position and size and renders it as one BAR command line.
 */
package TalriNex;

import TalriNex.Define.OBJ_TYPE;

public class SMPLabelBar extends SMPLabelObject {
	public SMPLabelBar(int x, int y, int width, int height) {
		this.type = OBJ_TYPE.BAR;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * Rotation is never set here, so getPosition keeps x and y; 10, 20, 100, 4 gives BAR 10, 20,
	 * 100, 4.
	 */
	public String getPrintData(int all_width, int all_height) {
		String deStr = "";
		deStr = "BAR " + getPosition(all_width, all_height) + width + ", "
				+ height + "\n";
		return deStr;
	}
}
