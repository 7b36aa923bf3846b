/*
 * Holds one text element of a label and turns it into a single TEXT command line: position from
 * getPosition, quoted font value, rotation value, width, height and quoted content, ending in a
 * newline.
 */
package TalriNex;

public class SMPLabelText extends SMPLabelObject {
	private Define.TEXT_FONT font;
	public SMPLabelText(int x, int y, Define.TEXT_FONT font, Define.LABEL_DEGREE rot, int width, int height, String content)
	{
		type = Define.OBJ_TYPE.TEXT;
		this.x = x;
		this.y = y;
		this.font = font;
		this.width = width	;
		this.height = height;	
		rotation = rot;
		this.content = content;
	}
		
	public String getPrintData(int curX, int curW)
    {
		String szData = "";
        szData += "TEXT ";
        szData += getPosition(curX, curW);
        szData += "\"" + font.getValue() + "\", ";
		szData += rotation.getValue() + ", ";
        szData += width + ", " + height + ", \"" + content + "\"\n";
        return szData;
    }
}
