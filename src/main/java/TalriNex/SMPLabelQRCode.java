/*
 * Holds a QR code's position, error-correction level, cell width, mode, rotation and data, and
 * renders them as one QRCODE line.
 */
package TalriNex;

import TalriNex.Define.LABEL_DEGREE;
import TalriNex.Define.OBJ_TYPE;
import TalriNex.Define.QR_ECC_LEVEL;
import TalriNex.Define.QR_MODE;

public class SMPLabelQRCode extends SMPLabelObject {
	private QR_ECC_LEVEL ECCLevel;
	private QR_MODE mode;
 	
	public SMPLabelQRCode(int x, int y, QR_ECC_LEVEL ECCLevel, int cellWidth, QR_MODE mode,
			LABEL_DEGREE rotation, String content) {
		this.type = OBJ_TYPE.QRCODE;
		this.x = x;
		this.y = y;
		this.ECCLevel = ECCLevel;
		// width holds the cell width, which is written after the level letter.
		this.width = cellWidth;
		this.mode = mode;
		this.rotation = rotation;
		this.content = content;
	}

	/**
	 * LEVEL_15 with cell width 6, AUTO and DEGREE_0 at 10, 20 gives QRCODE 10, 20, M, 6, A, 0,
	 * followed by the quoted content.
	 */
	public String getPrintData(int all_width, int all_height){
		String deStr = "";
		deStr = "QRCODE " + getPosition(all_width, all_height) +
				ECCLevel.getValue() + ", " +
				width + ", " +
				mode.getValue() + ", " +
				rotation.getValue() + ", " +
				"\"" + content + "\"" + "\n";

		return deStr;
	}

}
