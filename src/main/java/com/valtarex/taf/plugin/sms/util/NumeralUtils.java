/*
 * Converts between hex, binary and number strings, padding via String.format.
 */
package com.valtarex.taf.plugin.sms.util;

import java.math.BigInteger;

public abstract class NumeralUtils {

    /**
     * Reads each character as a hex digit, so each decimal digit becomes four bits: "12" gives
     * "00010010".
     */
    public static String convertDecimalStr2BinaryStr(String decimalStr) {
        return convertHexStr2BinaryStr(decimalStr);
    }

    public static String convertHexStr2BinaryStr(String hexStr) {
        StringBuilder binBuilder = new StringBuilder();
        for (int i = 0; i < hexStr.length(); i++) {
            // Non-hex characters throw NumberFormatException; 'A' gives "1010", and '3' gives
            // "11", which is padded to "0011".
            String binStr = new BigInteger(String.valueOf(hexStr.charAt(i)), 16).toString(2);
            binBuilder.append(formatBinaryStr("%04d", binStr));
        }

        return binBuilder.toString();
    }

    /**
     * The binary digits are reread as a decimal long so that a format like "%08d" zero-pads them:
     * 5 gives "00000101". Values of 524288 and up, or negatives, exceed long and throw
     * NumberFormatException.
     */
    public static String convertNumber2BinaryStr(String format, int number) {
        return String.format(format, Long.parseLong(Integer.toBinaryString(number)));
    }

    public static String convertNumber2HexStr(String format, int number) {
        return String.format(format, number);
    }

    public static String convertBinaryStr2HexStr(String binStr) {
        StringBuilder hexBuilder = new StringBuilder();

        // populate
        int populateLength = 4 - binStr.length() % 4;
        // Zeros go on the right: "101" becomes "1010", giving lowercase "a".
        if (populateLength != 4) {
            StringBuilder binStrBuilder = new StringBuilder(binStr);
            for (int i = 0; i < populateLength; i++) {
                binStrBuilder.append("0");
            }
            binStr = binStrBuilder.toString();
        }

        for (int index = 0; index < binStr.length(); index += 4) {
            hexBuilder.append(Integer.toString(Integer.parseInt(binStr.substring(index, index + 4), 2), 16));
        }

        return hexBuilder.toString();
    }

    private static String formatBinaryStr(String format, String value) {
        return String.format(format, Long.parseLong(value));
    }

}
