/*
 * Adds date checks and cached getters to LicenseInfo. Each getter calls the matching superclass
 * method and keeps the result in a field. Both date methods read dateTo as twelve digits in pairs:
 * year, month, day, hour, minute, second. The two-digit year is prefixed with the DatePrefix
 * string before parsing. compareToNow sorts the date into past, near future or far future, and
 * isNotInFuture reports whether it is not after the current moment.
 */
package com.dalleria.mvaccine.crypto;

import java.io.UnsupportedEncodingException;
import java.util.GregorianCalendar;

public final class TimestampToken extends LicenseInfo {
    private String payload;
    private String issuer;
    private String subject;
    private String source;
    private String signer;
    private boolean verified;
    private int validity;
    private boolean notInFuture;

    public String getSigner() {
        this.signer = super.formatDisplayDate();
        return this.signer;
    }

    public int compareToNow() {
        String dateText = new String(super.dateTo);
        int year = Integer.parseInt(new StringBuilder(DatePrefix.prefix("")).append(dateText.substring(0, 2)).toString());
        // GregorianCalendar months are zero-based, so a month pair of 01 becomes 0.
        int month = Integer.parseInt(dateText.substring(2, 4)) - 1;
        int day = Integer.parseInt(dateText.substring(4, 6));
        int hour = Integer.parseInt(dateText.substring(6, 8));
        int minute = Integer.parseInt(dateText.substring(8, 10));
        int second = Integer.parseInt(dateText.substring(10, 12));

        GregorianCalendar timestampCal = new GregorianCalendar(year, month, day);
        // Fields 11, 12 and 13 are Calendar.HOUR_OF_DAY, MINUTE and SECOND.
        timestampCal.set(11, hour);
        timestampCal.set(12, minute);
        timestampCal.set(13, second);

        GregorianCalendar currentCal = new GregorianCalendar();
        long diff = timestampCal.getTimeInMillis() - currentCal.getTimeInMillis();

        // A date 10 days ahead gives a diff of 864000000, which yields 0. A date 40 days ahead
        // gives 3456000000, which yields 1. Any past date yields -1.
        if(diff >= 0) {
            // 2678400000 ms is 31 days
            if(diff > 2678400000L) {
                this.validity = 1;
            }
            else {
                this.validity = 0;
            }
        }
        else {
            this.validity = -1;
        }

        return this.validity;
    }

    public TimestampToken(byte[] source, String payload) throws CryptoException {
        super(source);
        // The string argument is stored as source, while the payload field is filled only by
        // detectType.
        this.source = payload;
    }

    public boolean isNotInFuture() {
        String dateText = new String(super.dateTo);
        int year = Integer.parseInt(new StringBuilder(DatePrefix.prefix("")).append(dateText.substring(0, 2)).toString());
        int month = Integer.parseInt(dateText.substring(2, 4)) - 1;
        int day = Integer.parseInt(dateText.substring(4, 6));
        int hour = Integer.parseInt(dateText.substring(6, 8));
        int minute = Integer.parseInt(dateText.substring(8, 10));
        int second = Integer.parseInt(dateText.substring(10, 12));

        GregorianCalendar timestampCal = new GregorianCalendar(year, month, day);
        timestampCal.set(11, hour);
        timestampCal.set(12, minute);
        timestampCal.set(13, second);
        // Equal instants count as not in the future, because only a strictly later date makes
        // after return true.
        this.notInFuture = !timestampCal.after(new GregorianCalendar());

        return this.notInFuture;
    }

    public boolean isVerified() {
        return this.verified;
    }

    public String getIssuer() throws UnsupportedEncodingException {
        this.issuer = super.decodeText();
        return this.issuer;
    }

    public String getSource() {
        return this.source;
    }

    public String getSubject() throws UnsupportedEncodingException {
        this.subject = super.joinAll();
        return this.subject;
    }

    @Override
    public String detectType() throws CryptoException {
        // Caches the superclass result so later reads of payload match the last detection.
        this.payload = super.detectType();
        return this.payload;
    }
}
