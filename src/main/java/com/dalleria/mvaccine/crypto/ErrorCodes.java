/*
 * Negative int status codes used as return values, with 0 for success; OK_ZERO and OK_ALT share
 * the value 0. SignatureChecker returns -102 when a message cannot be unwrapped, and -401 through
 * -405 when a password breaks one of its rules.
 */
package com.dalleria.mvaccine.crypto;

public interface ErrorCodes
{

    public static final int OK_ZERO = 0;
    public static final int OK_ALT = 0;
    public static final int ERROR_GENERIC = -1;
    /**
     * -401 to -405 follow validatePassword's checks in order: all characters identical, an
     * ascending or descending run, every pair repeated, a missing digit or letter, and more than
     * two repeated adjacent digits.
     */
    public static final int ERROR_LENGTH_401 = -401;
    public static final int ERROR_CODE_402 = -402;
    public static final int ERROR_CODE_403 = -403;
    public static final int ERROR_CODE_404 = -404;
    public static final int ERROR_VALIDATION_405 = -405;
    public static final int ERROR_CODE_105 = -105;
    public static final int ERROR_CODE_300 = -300;
    public static final int ERROR_CODE_301 = -301;
    public static final int ERROR_CODE_501 = -501;
    public static final int ERROR_CODE_200 = -200;
    public static final int ERROR_CODE_201 = -201;
    public static final int ERROR_CODE_202 = -202;
    public static final int ERROR_CODE_203 = -203;
    public static final int ERROR_CODE_204 = -204;
    public static final int ERROR_CODE_205 = -205;
    public static final int ERROR_CODE_206 = -206;
    public static final int ERROR_CODE_207 = -207;
    public static final int ERROR_CODE_208 = -208;
    public static final int ERROR_CODE_209 = -209;
    public static final int ERROR_CODE_210 = -210;
    public static final int ERROR_CODE_502 = -502;
    public static final int ERROR_CODE_199 = -199;
    public static final int ERROR_CODE_503 = -503;
    public static final int ERROR_CODE_505 = -505;
    public static final int ERROR_CODE_507 = -507;
    public static final int ERROR_CODE_506 = -506;
    public static final int ERROR_CODE_504 = -504;
    public static final int ERROR_CODE_103 = -103;
    public static final int ERROR_CODE_104 = -104;
    public static final int ERROR_CODE_101 = -101;
    public static final int ERROR_CODE_100 = -100;
    public static final int ERROR_CODE_102 = -102;
    public static final int ERROR_CODE_110 = -110;
}
