/*
 * Base for label items; it keeps their shared fields and converts a start point into command
 * coordinates for the label's rotation.
 */
package TalriNex;

import TalriNex.Define.LABEL_DEGREE;
import TalriNex.Define.OBJ_TYPE;

public class SMPLabelObject {
	protected OBJ_TYPE type;
	protected int x, y, width, height;
	protected LABEL_DEGREE rotation;
	protected String content;

	// all_width / all_height are in mm; positions are in dots (8 dots per mm)
	protected String getPosition(int all_width, int all_height){
		String xPos = "";
		String yPos = "";
		// A width of 40 mm gives 320 dots, so at 90 degrees x=10, y=50 becomes 270, 10. A null
		// rotation takes the last branch and stays unchanged.
		if(rotation == Define.LABEL_DEGREE.DEGREE_90){
			xPos = "" + (all_width*8 - y);
			yPos = "" + x;
		}else if(rotation == Define.LABEL_DEGREE.DEGREE_180){
			xPos = "" + (all_width*8 - x);
			yPos = "" + (all_height*8 - y);
		}else if(rotation == Define.LABEL_DEGREE.DEGREE_270){
			xPos = "" + y;
			yPos = "" + (all_height*8 - x);
		}else{
			xPos = "" + x;
			yPos = "" + y;
		}
		return xPos + ", " + yPos + ", ";
	}
}
