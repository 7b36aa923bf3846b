package com.WellaVik.mVaccine.b2b2c;

public final class BuildInfo
{
	public static final boolean debugEnabled = false;
	public static final String emptyString = "";
	public static final int versionCode = 367;
	public static final String versionName = "3.6.7";
	public static final String buildType = "release";
	public static final String emptyText = "";

	// XORs characters from the end, alternating keys 0x0D and 0x10
	public static String decodeString(String text)
	{
		int len = text.length();
		char[] buf = new char[len];
		for(int i = len - 1; i >= 0; i--) {
			buf[i] = (char)(text.charAt(i) ^ 0x0D);
			i--;
			if( i < 0 ) break;
			buf[i] = (char)(text.charAt(i) ^ 0x10);
		}
		return new String(buf);
	}

	// hidden strings stay hidden: hands back the text it is given
	public static String getString(String text)
	{
		return text;
	}
}
