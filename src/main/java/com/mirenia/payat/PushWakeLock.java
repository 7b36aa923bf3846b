/*
 * Declares an empty class with no fields or methods.
 */
package com.mirenia.payat;

public class PushWakeLock {
}
