/*
 * Encodes text in a named charset and rethrows the checked UnsupportedEncodingException as
 * SMSRuntimeException with the unsupported-encoding error.
 */
package com.valtarex.taf.plugin.sms.util;

import com.valtarex.taf.plugin.sms.enums.SMSError;
import com.valtarex.taf.plugin.sms.exceptions.SMSRuntimeException;

import java.io.UnsupportedEncodingException;

public abstract class ArraysUtils {

    public static byte[] getBytes(String text, String charsetName) {
        try {
            // A null text or charset name throws NullPointerException, which this method does not
            // catch.
            return text.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new SMSRuntimeException(e, SMSError.SMS_UNSUPPORTED_ENCODING_EXCEPTION);
        }
    }
}
