/*
 * Enums and int constants that the label classes turn into command text; each enum constant
 * carries the string or number written into a printer command, read through getValue. MODELS
 * values are single bits, so SMP can OR them into capability masks.
 */
package TalriNex;

public class Define {
	/**
	 * Each value is the type name that SMPLabelBarcode writes in double quotes into a BARCODE
	 * line.
	 */
	public enum BARCODE_TYPE {
		CODE128("128"), CODE128M("128M"), EAN128("EAN128"), INTERLEAVED_2_OF_5(
				"25"), INTERLEAVED_2_OF_5C("25C"), CODE39("39"), CODE39C("39C"), CODE93(
				"93"), EAN13("EAN13"), EAN13_2("EAN13+2"), EAN13_5("EAN13+5"), EAN8(
				"EAN8"), EAN8_2("EAN8+2"), EAN8_5("EAN8+5"), CODA("CODA"), UPC_A(
				"UPCA"), UPC_A_2("UPCA+2"), UPC_A_5("UPCA+5"), UPC_E("UPCE"), UPC_E_2(
				"UPCE+2"), UPC_E_5("UPCE+5"), MSI("MSI"), MSI_C("MSIC"), ITF_14(
				"ITF14"), EAN14("EAN14");

		private String value;

		BARCODE_TYPE(String s) {
			value = s;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * The degrees are written as the rotation field of BARCODE and QRCODE lines, and
	 * SMPLabelObject.getPosition uses the constant to remap coordinates.
	 */
	public enum LABEL_DEGREE {
		DEGREE_0(0), DEGREE_90(90), DEGREE_180(180), DEGREE_270(270);

		private int value;

		LABEL_DEGREE(int i) {
			value = i;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * The constant names carry percentages; the single letter from getValue is what goes into a
	 * QRCODE line.
	 */
	public enum QR_ECC_LEVEL {
		LEVEL_7("L"), LEVEL_15("M"), LEVEL_25("Q"), LEVLE_30("H");

		private String value;

		QR_ECC_LEVEL(String s) {
			value = s;
		}

		public String getValue() {
			return value;
		}
	}

	public enum QR_MODE {
		AUTO("A"), MANUAL("M");

		private String value;

		QR_MODE(String s) {
			value = s;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Type tag that SMPLabelPrinter.print reads to choose the cast and to send BITMAP items apart
	 * from the rest; REVERS belongs to SMPLabelReverse.
	 */
	public enum OBJ_TYPE {
		TEXT("TEXT"), BAR("BAR"), BOX("BOX"), BARCODE("BARCODE"), QRCODE(
				"QRCODE"), BITMAP("BITMAP"), REVERS("REVERS");

		private String value;

		OBJ_TYPE(String s) {
			value = s;
		}

		public String getValue() {
			return value;
		}
	}

	public enum BITMAP_MODE {
		OVERWRITE(0), OR(1), XOR(2);

		private int value;

		BITMAP_MODE(int i) {
			value = i;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * The number is written straight into a BARCODE line after the height.
	 */
	public enum HUMAN_READABLE {
		NOT_READABLE(0), ALIGNS_TO_LEFT(1), ALIGNS_TO_CENTER(2), ALIGNS_TO_RIGHT(
				3);

		private int value;

		HUMAN_READABLE(int i) {
			value = i;
		}

		public int getValue() {
			return value;
		}
	}

	public enum TEXT_FONT {
		FONT_0("0"), FONT_1("1"), FONT_2("2"), FONT_3("3"), FONT_4("4"), FONT_5(
				"5"), FONT_6("6"), FONT_7("7"), FONT_8("8"), FONT_K("K");

		private String value;

		TEXT_FONT(String s) {
			value = s;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Each value is a distinct power of two from 1 to 256, so any set of models fits in one int
	 * mask.
	 */
	public enum MODELS {
		SMP_M240(1), SMP_M240L(2), SMP_M200(4), SMP_M300(8), SMP_R385(16), SMP_R386(
				32), SMP_R30(64), SMP_M201(128), SMP_L40(256);

		private int value;

		MODELS(int i) {
			value = i;
		}

		public int getValue() {
			return value;
		}
	}

	public enum PORT_TYPE {
		BLUETOOTH("BLUETOOTH"), USB("USB"), WIFI("WIFI");

		private String value;

		PORT_TYPE(String s) {
			value = s;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * The BC_ codes run from 0X41 to 0X49 in declaration order, and BC_QRCODE stands apart at 100.
	 */
	public static final int ALIGN_LEFT = 0, ALIGN_CENTER = 1, ALIGN_RIGHT = 2,
			BC_HRINONE = 0, BC_HRIUNDER = 1, BC_HRIBELOW = 2, BC_UPCA = 0X41,
			BC_UPCE = 0X42, BC_EAN13 = 0X43, BC_EAN8 = 0X44,
			BC_CODE39 = 0X45, BC_ITF = 0X46, BC_CODABAR = 0X47,
			BC_CODE93 = 0X48, BC_CODE128 = 0X49, BC_QRCODE = 100;

}
