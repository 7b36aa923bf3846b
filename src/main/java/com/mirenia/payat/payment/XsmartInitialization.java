/*
 * Declares an empty public class with no fields or methods.
 */
package com.mirenia.payat.payment;

public class XsmartInitialization 
{
}
