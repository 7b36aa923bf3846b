/*
 * Presents a parsed certificate record as text and byte views: its validity dates, serial and key
 * bytes, its extension data, and two CmsContent blocks, objectA and objectB, all inherited from
 * CertificateRecord. The date methods turn the digit codes in dateTo and dateFrom into display
 * strings, either by splitting the raw code or by parsing it as year, month, day and hour. The
 * join methods build text from a CmsContent's items, extra and trailer fields, placing separator
 * strings between them. detectType maps the extension's tag value to one of two labels by
 * comparing it with a list of OIDs. The class's only own state is licenseKey, which several joins
 * pass along as a separator argument.
 */
package com.dalleria.mvaccine.crypto;

import java.io.UnsupportedEncodingException;

public class LicenseInfo extends CertificateRecord {

	/**
	 * Starts as an empty string, so the methods that pass it on never hand over null unless a
	 * caller sets it.
	 */
	public String licenseKey = "";


	/**
	 * @param encoded encoded certificate data
	 * @throws CryptoException if initialization fails
	 */
	public LicenseInfo(byte[] encoded) throws CryptoException
	{
		super(encoded);
	}

	public LicenseInfo() {
		super();
	}

	public String joinAll() throws UnsupportedEncodingException
	{
		// Returns objectA's extra bytes as text in the platform default charset.
		return decodeExtra(objectA);
	}

	public String joinKeyed(String key, String sep) throws UnsupportedEncodingException
	{
		return joinEntries(objectA, sep, key);
	}

	public String joinWithDefault() throws UnsupportedEncodingException
	{
		return joinEntries(objectA, licenseKey, SignedPayload.decodeString(""));
	}

	public String formatDisplayDate()
	{
		// Uses the raw dateTo code and splits its first six characters into pairs; for example,
		// "240315" gives "24", "03" and "15" with decoded strings between them, and a code shorter
		// than six characters makes substring throw StringIndexOutOfBoundsException.
		String dateStr = formatDateByIndex(0);

		return new StringBuilder().insert(0, SignedPayload.decodeString("")).append(dateStr.substring(0, 2)).append(DatePrefix.decodeString("")).append(dateStr.substring(2, 4)).append(SignedPayload.decodeString(""))
				.append(dateStr.substring(4, 6)).append(DatePrefix.decodeString("")).toString();
	}

	public String formatDisplayDate2()
	{
		// The same layout as formatDisplayDate, but read from dateFrom.
		String dateStr = formatDateFromIndex(0);

		return new StringBuilder().insert(0, SignedPayload.decodeString("")).append(dateStr.substring(0, 2)).append(DatePrefix.decodeString("")).append(dateStr.substring(2, 4)).append(SignedPayload.decodeString(""))
				.append(dateStr.substring(4, 6)).append(DatePrefix.decodeString("")).toString();
	}

	public String formatDateByIndex(int idx)
	{
		// Index 0 returns the raw code, 1 and 2 parse it with one of two separator strings, and
		// any other index returns an empty string.
		if (idx == 0) {
			return new String(dateTo);
		}
		else if (idx == 1) {
			return formatDateCode(new String(dateTo), SignedPayload.decodeString(""));
		}
		else if (idx == 2) {
			return formatDateCode(new String(dateTo), DatePrefix.decodeString(""));
		}
		else {
			return "";
		}
	}

	public String formatDateFromIndex(int idx)
	{
		if (idx == 0) {
			return new String(dateFrom);
		}
		else if (idx == 1) {
			return formatDateCode(new String(dateFrom), SignedPayload.decodeString(""));
		}
		else if (idx == 2) {
			return formatDateCode(new String(dateFrom), DatePrefix.decodeString(""));
		}
		else {
			return "";
		}
	}

	public String formatDateCode(String code, String sep)
	{
		String fmtDate;
		byte[] codeBytes = code.getBytes();
		int[] monthDays = { };

		if (code != null) {
			// Digits are read as ASCII offsets from '0' and need at least eight characters; for
			// example, "99123118" gives year 99, month 12, day 31 and hour 18.
			int year = ((codeBytes[0] - '0') * 10) + (codeBytes[1] - '0');
			int month = ((codeBytes[2] - '0') * 10) + (codeBytes[3] - '0');
			int day = ((codeBytes[4] - '0') * 10) + (codeBytes[5] - '0');
			int hour = ((codeBytes[6] - '0') * 10) + (codeBytes[7] - '0');

			// Two-digit years above 50 map to the 1900s and the rest to the 2000s, so 99 becomes
			// 1999 and 50 becomes 2050.
			if (year > 50) {
				year += 1900;
			}
			else {
				year += 2000;
			}

			// shift by nine hours, rolling over into the next day past midnight
			hour = hour + 9;
			// Only the day moves; with hour 18, adding nine gives 27, which is past 23, so the day
			// goes up by one.
			if (hour > 23) {
				day++;
			}

			if (day > monthDays[month - 1]) {
				month++;
			}

			// A month pushed past 12 by the day rollover carries into the next year.
			int fullYear = month > 12 ? year + 1 : year;

			fmtDate = new Integer(fullYear).toString();
			// Values are appended without zero padding, so month 3 appends "3"; values below 10
			// use a different separator from the rest.
			if (month < 10) {
				fmtDate = new StringBuilder().insert(0, fmtDate).append(DatePrefix.decodeString("")).append(month).toString();
			}
			else {
				fmtDate = new StringBuilder().insert(0, fmtDate).append(SignedPayload.decodeString("")).append(month).toString();
			}

			if (day < 10) {
				fmtDate = new StringBuilder().insert(0, fmtDate).append(DatePrefix.decodeString("")).append(day).toString();
			}
			else {
				fmtDate = new StringBuilder().insert(0, fmtDate).append(SignedPayload.decodeString("")).append(day).toString();
			}
		}
		else {
			fmtDate = "";
		}

		return fmtDate;
	}

	public String detectType() throws CryptoException
	{
		String certType = null;
		DerCodec bas = new DerCodec();
		byte[] certData = extension.key.tagValueA;

		// compareBytes returns 0 on an exact match, and the fifteen OIDs are tried in order, so
		// the first match wins; a value that matches none takes the final branch.
		if (bas.compareBytes(certData, EmptyArrays.OID_1) == 0) {
			certType = new String(DatePrefix.decodeString(""));
		}
		else if (bas.compareBytes(certData, EmptyArrays.OID_2) == 0) {
			certType = new String(SignedPayload.decodeString(""));
		}
		else if (bas.compareBytes(certData, EmptyArrays.OID_3) == 0) {
			certType = new String(DatePrefix.decodeString(""));
		}
		else if (bas.compareBytes(certData, EmptyArrays.OID_4) == 0) {
			certType = new String(SignedPayload.decodeString(""));
		}
		else if (bas.compareBytes(certData, EmptyArrays.OID_5) == 0) {
			certType = new String(DatePrefix.decodeString(""));
		}
		else if (bas.compareBytes(certData, EmptyArrays.OID_6) == 0) {
			certType = new String(SignedPayload.decodeString(""));
		}
		else if (bas.compareBytes(certData, EmptyArrays.OID_7) == 0) {
			certType = new String(DatePrefix.decodeString(""));
		}
		else if (bas.compareBytes(certData, EmptyArrays.OID_8) == 0) {
			certType = new String(SignedPayload.decodeString(""));
		}
		else if (bas.compareBytes(certData, EmptyArrays.OID_9) == 0) {
		    certType = new String(DatePrefix.decodeString(""));
		}
		else if (bas.compareBytes(certData, EmptyArrays.OID_10) == 0) {
		    certType = new String(SignedPayload.decodeString(""));
		}
		else if (bas.compareBytes(certData, EmptyArrays.OID_11) == 0) {
		    certType = new String(DatePrefix.decodeString(""));
		}
		else if (bas.compareBytes(certData, EmptyArrays.OID_12) == 0) {
		    certType = new String(SignedPayload.decodeString(""));
		}
		else if (bas.compareBytes(certData, EmptyArrays.OID_13) == 0) {
		    certType = new String(DatePrefix.decodeString(""));
		}
		else if (bas.compareBytes(certData, EmptyArrays.OID_14) == 0) {
		    certType = new String(SignedPayload.decodeString(""));
		}
		else if (bas.compareBytes(certData, EmptyArrays.OID_15) == 0) {
		    certType = new String(DatePrefix.decodeString(""));
		}
		else {
		    certType = new String(SignedPayload.decodeString(""));
		}

		return certType;
	}

	public String decodeText() throws UnsupportedEncodingException
	{
		// objectB's data is decoded as UTF-8 over its whole length.
		byte[] dBytes = getDataBytes(objectB);
		char[] cData = FileUtil.decodeUtf8(dBytes, dBytes.length);
		String data = new String(cData);

		int idx = data.indexOf(DatePrefix.decodeString(""));
		// The text is cut at the first occurrence of a marker string; if there is none, the whole
		// text is kept.
		if (idx < 0) {
			data = data.substring(0);
		}
		else {
			data = data.substring(0, idx);
		}

		return data;
	}

	public String rawText()
	{
		// Returns keyIndex written as a decimal string.
		return new String(new StringBuilder().insert(0, "").append(keyIndex).toString());
	}

	public String getDateString()
	{
		return dateString;
	}

	public byte[] getRawBody()
	{
		return rawBody;
	}

	public byte[] getCertBlock()
	{
		return certBlock;
	}

	public byte[] getSerialBytes()
	{
		return serialBytes;
	}

	public String getSerialHex()
	{
		return HexCodec.toLowerHexSeparated(serialBytes);
	}

	public String getKeyHex()
	{
		return HexCodec.toLowerHexSeparated(keyBytes);
	}

	public String getCertDataHex()
	{
		return HexCodec.toLowerHexSeparated(extension.key.tagValueA);
	}

	public int computeChecksum()
	{
		// Returns FileUtil.dayDifference between the bytes of a decoded constant string and
		// dateFrom.
		return FileUtil.dayDifference(SignedPayload.decodeString("").getBytes(), dateFrom);
	}

	public byte[] getRawBytes()
	{
		return bodyBlock;
	}

	public byte[] getSuperBytes()
	{
		return super.dataBlock;
	}

	public byte[] getTail20()
	{
		byte[] certBytes = getRawBytes();

		byte[] tail20 = new byte[20];
		// Copies the last 20 bytes of bodyBlock; for example, a 100-byte block gives indexes 80 to
		// 99, and a block shorter than 20 bytes makes arraycopy throw.
		System.arraycopy(certBytes, certBytes.length - 20, tail20, 0, 20);

		return tail20;
	}

	public RsaPublicKey newParser() throws CryptoException
	{
		// Builds the public-key object from the serialBytes field.
		return new RsaPublicKey(serialBytes);
	}

	public String joinParts(CmsContent certInfo, String sep1, String sep2) throws UnsupportedEncodingException
	{
		StringBuffer sb = new StringBuffer();

		int idx;
		// Items are taken from last to first; with itemCount 3 the order is items[2], items[1],
		// items[0], each with a decoded prefix and followed by sep2.
		for (idx=certInfo.itemCount-1; idx>=0; idx--) {
			String certStr = new StringBuilder().insert(0, DatePrefix.decodeString("")).append(new String(certInfo.items[idx])).append(sep2).toString();
			sb.append(certStr);
		}

		return sb.toString();
	}

	public String joinEntries(CmsContent certInfo, String sep1, String sep2) throws UnsupportedEncodingException
	{
		String dataStr = new String();

		// The first segment comes from joinWithAlt, which always reads objectB's data, whatever
		// certInfo is passed in.
		String fStr = new StringBuilder().insert(0, SignedPayload.decodeString("")).append(joinWithAlt()).append(sep2).toString();
		dataStr = new StringBuilder().insert(0, dataStr).append(fStr).toString();

		for (int i=certInfo.itemCount-1; i>=0; i--) {
			String certStr = new StringBuilder().insert(0, DatePrefix.decodeString("")).append(new String(certInfo.items[i])).append(sep2).toString();
			dataStr = new StringBuilder().insert(0, dataStr).append(certStr).toString();
		}

		String gStr = new StringBuilder().insert(0, SignedPayload.decodeString("")).append(new String(certInfo.extra)).append(sep2).toString();
		dataStr = new StringBuilder().insert(0, dataStr).append(gStr).toString();

		// The trailer closes the string without a following sep2, unlike the segments before it.
		String kStr = new StringBuilder().insert(0, DatePrefix.decodeString("")).append(new String(certInfo.trailer)).toString();
		dataStr = new StringBuilder().insert(0, dataStr).append(kStr).toString();

		return dataStr;
	}

	public String trimLast() throws UnsupportedEncodingException
	{
		String certStr = joinParts(objectB, licenseKey, SignedPayload.decodeString(""));
		// Drops only the final character, the last sep2 when that separator is one character long;
		// if objectB has no items, the string is empty and substring throws.
		certStr = certStr.substring(0, certStr.length() - 1);

		return certStr;
	}

	public String joinFinal() throws UnsupportedEncodingException
	{
		return decodeExtra(objectB);
	}

	public String joinWithKey(String sep) throws UnsupportedEncodingException
	{
		return decodeData(objectB, sep);
	}

	public String joinWithSep(String sep) throws UnsupportedEncodingException
	{
		return joinParts(objectB, sep, DatePrefix.decodeString(""));
	}

	public String joinWithSep2(String sep) throws UnsupportedEncodingException
	{
		return joinEntries(objectB, sep, SignedPayload.decodeString(""));
	}

	public String getLicenseKey() {
		return licenseKey;
	}

	public void setLicenseKey(String licenseKey) {
		this.licenseKey = licenseKey;
	}

	public String joinWithAlt() throws UnsupportedEncodingException
	{
		return decodeData(objectB, licenseKey);
	}

	public String joinWithSep3() throws UnsupportedEncodingException
	{
		return joinEntries(objectB, licenseKey, DatePrefix.decodeString(""));
	}

	public String joinWithSep4(String sep) throws UnsupportedEncodingException
	{
		return joinEntries(objectA, sep, SignedPayload.decodeString(""));
	}

	public String joinWith2(String sep1, String sep2) throws UnsupportedEncodingException
	{
		return joinEntries(objectB, sep1, sep2);
	}

	public String joinWith3(String sep1, String sep2) throws UnsupportedEncodingException
	{
		return joinParts(objectB, sep1, sep2);
	}

	public String decodeData(CmsContent certInfo, String sep) throws UnsupportedEncodingException
	{
		// Returns certInfo's data bytes as text in the platform default charset.
		return new String(certInfo.mData);
	}

	public String decodeExtra(CmsContent certInfo) throws UnsupportedEncodingException
	{
		return new String(certInfo.extra);
	}

	public byte[] getDataBytes(CmsContent certInfo) throws UnsupportedEncodingException
	{
		return certInfo.mData;
	}

	public String buildHeader()
	{
		// A decoded prefix followed by entryCount in decimal.
		return new String(new StringBuilder().insert(0, DatePrefix.decodeString("")).append(entryCount).toString());
	}

	public String formatInt(int idx)
	{
		// The same index rules as formatDateByIndex, applied to dateTo; formatIntAlt does the same
		// for dateFrom.
		return formatDateByIndex(idx);
	}

	public String formatIntAlt(int idx)
	{
		return formatDateFromIndex(idx);
	}

}
