/*
 * Normalizes, validates and encodes recipient numbers for the two PDU formats. Every form first
 * trims the number and drops one leading plus. The GSM form keeps the country code and is written
 * as swapped digit pairs padded with F. The CDMA form drops the first matching prefix from a short
 * country-code list and is packed as a bit string converted to hex.
 */
package com.valtarex.taf.plugin.sms.service.sms.message;

import com.valtarex.taf.plugin.sms.util.NumeralUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

class SMSCellphoneService {

    /**
     * Prefixes are tried in list order and the first match wins: "8612345678" becomes "12345678".
     */
    private List<String> internationalCountryCodes = new ArrayList<>(Arrays.asList("86", "65", "60"));

    boolean isPhoneNumberLegal(String originalPhoneNumber) throws PatternSyntaxException {
        // matches() requires the whole normalized number to be a listed country code followed by 1
        // to 14 digits. Inner spaces or other non-digit characters are rejected.
        String regExp = "(9[976]\\d|8[987530]\\d|6[987]\\d|5[90]\\d|42\\d|3[875]\\d|2[98654321]\\d|9[8543210]|8[6421]|6[6543210]|5[87654321]|4[987654310]|3[9643210]|2[70]|7|1)\\d{1,14}$";
        Pattern pattern = Pattern.compile(regExp);
        Matcher matcher = pattern.matcher(getStandardNumber(originalPhoneNumber));
        return matcher.matches();
    }

    String getGsmPhoneNumberLength(String standardNumber) {
        // The length is the digit count, not a byte count: 13 digits gives "0d".
        return NumeralUtils.convertNumber2HexStr("%02x", standardNumber.length());
    }

    String formatGsmPduPhoneNumber(String standardNumber) {
        StringBuilder gsmPhoneNumberBuilder = new StringBuilder();
        gsmPhoneNumberBuilder.append(standardNumber);
        // An odd digit count is padded with F, so every digit pair can be swapped: "12345" becomes
        // "12345F", then "2143F5".
        if (gsmPhoneNumberBuilder.length() % 2 != 0) {
            gsmPhoneNumberBuilder.append('F');
        }
        for (int i = 0; i < gsmPhoneNumberBuilder.length(); i += 2) {
            char one = gsmPhoneNumberBuilder.charAt(i);
            char two = gsmPhoneNumberBuilder.charAt(i + 1);
            gsmPhoneNumberBuilder.setCharAt(i, two);
            gsmPhoneNumberBuilder.setCharAt(i + 1, one);
        }
        return gsmPhoneNumberBuilder.toString();
    }

    private String getStandardNumber(String originalCellphone) {
        String standardNumber = originalCellphone.trim();
        return standardNumber.startsWith("+") ? standardNumber.substring(1) : standardNumber;
    }

    //the standard GSM phone number is the original phone number without spaces around it and a leading plus sign
    String getStandardGsmNumber(String originalCellphone) {
        return getStandardNumber(originalCellphone);
    }

    String getStandardCdmaNumber(String originalCellphone) {
        String standardNumber = getStandardNumber(originalCellphone);
        for (String countryCode : internationalCountryCodes) {
            if (standardNumber.startsWith(countryCode)) {
                return standardNumber.substring(countryCode.length());
            }
        }
        return standardNumber;
    }

    String formatCdmaPduPhoneNumber(String standardNumber) {
        // Layout: six zero bits, a four-bit digit count (up to 15), the bits produced for the
        // digits by convertDecimalStr2BinaryStr, then two zero bits.
        String numberBuilder = "000000" +
                NumeralUtils.convertNumber2BinaryStr("%04d", standardNumber.length()) +
                NumeralUtils.convertDecimalStr2BinaryStr(standardNumber) +
                "00";
        return NumeralUtils.convertBinaryStr2HexStr(numberBuilder);
    }
}
