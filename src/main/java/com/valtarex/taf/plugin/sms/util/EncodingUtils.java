/*
 * Turns bytes into hex text in three ways: plain uppercase hex, 7-bit packed hex, or lowercase hex
 * of the bytes as given.
 */
package com.valtarex.taf.plugin.sms.util;

public class EncodingUtils {

    public static String bytes2HexString(byte[] bytes) {
        String ret = "";

        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF); // & 0xFF: only take low 8 bits
            // Pads single digits, so 0x0A gives "0A" rather than "A".
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex.toUpperCase();
        }

        return ret;
    }

    /**
     * Packs eight 7-bit characters into seven bytes, written as lowercase hex. For "hi" (0x68,
     * 0x69), byte 0 is 0x69<<7 | 0x68 cut to 0xE8, and the leftover 0x69>>>1 = 0x34 is stored at
     * end of input, giving "e834".
     */
    public static String encodeWith7bit(byte[] srcBuffer) {
        StringBuffer hexString = new StringBuffer();
        byte[] buffer = new byte[srcBuffer.length];
        int count = 0;
        int dstCount = 0;
        byte left = 0;
        while (count < srcBuffer.length) {
            int index = count & 7;
            if (index == 0) {
                left = srcBuffer[count];
            } else {
                buffer[dstCount] = (byte) ((srcBuffer[count] << (8 - index)) | left);
                left = (byte) (srcBuffer[count] >>> index);
                dstCount++;
            }
            count++;

            // A last character at position 7 leaves no bits over, so no extra byte is stored.
            if (index < 7 && count >= srcBuffer.length) {
                buffer[dstCount] = left;
                dstCount++;
            }
        }

        for (int i=0; i<dstCount; i++) {
            hexString.append(Character.forDigit((buffer[i] >> 4) & 0x0F, 16));
            hexString.append(Character.forDigit(buffer[i] & 0x0F, 16));
        }

        return hexString.toString();
    }

    public static String encodeWithUCS2(byte[] buffer) {
        StringBuffer hexString = new StringBuffer();
        for (int i=0; i<buffer.length; i++) {
            hexString.append(Character.forDigit((buffer[i] >> 4) & 0x0F, 16));
            hexString.append(Character.forDigit(buffer[i] & 0x0F, 16));
        }

        return hexString.toString();
    }
}
