/*
 * Holds the chosen printer model and answers capability questions by testing that model's bit
 * against fixed model masks.
 */
package TalriNex;

public class SMP  {
	public Define.MODELS mPrinterModel;
	public boolean blnQueryStatus=false;
	/**
	 * m24Row ORs six model bits, 4|128|8|16|32|64 = 252.
	 */
	private int m24Row = Define.MODELS.SMP_M200.getValue()
			| Define.MODELS.SMP_M201.getValue()
			| Define.MODELS.SMP_M300.getValue()
			| Define.MODELS.SMP_R385.getValue()
			| Define.MODELS.SMP_R386.getValue()
			| Define.MODELS.SMP_R30.getValue();
	private int mQrcode = Define.MODELS.SMP_M200.getValue()
			| Define.MODELS.SMP_M240.getValue()
			| Define.MODELS.SMP_M300.getValue()
			| Define.MODELS.SMP_R385.getValue()
			| Define.MODELS.SMP_R386.getValue()
			| Define.MODELS.SMP_R30.getValue()
			| Define.MODELS.SMP_M201.getValue();
	
	/**
	 * True when the model's bit lies in the mask, and mPrinterModel must be set first. SMP_M240
	 * gives 252 & 1 = 0, so the result is false.
	 */
	public boolean CapRead24Row(){
		if((m24Row&mPrinterModel.getValue())==mPrinterModel.getValue())
			return true;
		else
			return false;
	}
	
	public boolean CapQrcode(){
		if((mQrcode&mPrinterModel.getValue())==mPrinterModel.getValue())
			return true;
		else
			return false;
	}
}
