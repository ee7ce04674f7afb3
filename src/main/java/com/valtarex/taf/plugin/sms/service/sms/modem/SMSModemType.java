/*
 * Lists the modem kinds; NO_MODEM means sending is refused.
 */
package com.valtarex.taf.plugin.sms.service.sms.modem;

public enum SMSModemType {
    // general
    NO_MODEM,

    // GSM
    GSM_MODEM,

    // CDMA
    CDMA_MODEM
}
