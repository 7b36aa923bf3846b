/*
 * Holds a barcode's type, height, readable-text code, rotation, narrow and width values and data,
 * and renders them as one BARCODE line whose start point is mapped for rotation.
 */
package TalriNex;

import android.util.Log;

import TalriNex.Define.BARCODE_TYPE;
import TalriNex.Define.HUMAN_READABLE;
import TalriNex.Define.LABEL_DEGREE;
import TalriNex.Define.OBJ_TYPE;

public class SMPLabelBarcode extends SMPLabelObject {
	private BARCODE_TYPE barcodeType;
	private HUMAN_READABLE humanReadable;
	private int narrow;

	public SMPLabelBarcode (int x, int y, BARCODE_TYPE barcodeType, int height, 
			HUMAN_READABLE humanReadable, LABEL_DEGREE rotation, int narrow, int width, String content){
		this.type = OBJ_TYPE.BARCODE;
		this.x = x;
		this.y = y;
		this.barcodeType = barcodeType;
		this.height = height;
		this.humanReadable = humanReadable;
		this.rotation = rotation;
		this.narrow = narrow;
		this.width = width;
		this.content = content;
	}

	/**
	 * Field order in the line is fixed: position, quoted type name, height, readable-text code,
	 * degrees, narrow, width, then the quoted content. rotation must be non-null, since its value
	 * is read here.
	 */
	public String getPrintData(int all_width, int all_height){
		String deStr = "";
		deStr = "BARCODE " + getPosition(all_width, all_height) + 
				"\"" + barcodeType.getValue() + "\", " +
				height + ", " +
				humanReadable.getValue() + ", " +
				rotation.getValue() + ", " +
				narrow + ", " +
				width + ", " +
				"\"" + content + "\"" + "\n";
		Log.d("SMPLabelBarcode", deStr);
		return deStr;
	}
}
