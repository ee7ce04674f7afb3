/*
 * Keeps the modem type in use and reboots the modem through the send-command service. The sender
 * factory reads the type before building messages, and the sender calls the reboot after repeated
 * send failures. A failed reboot surfaces as SMS_REBOOT_MODEM_ERROR.
 */
package com.valtarex.taf.plugin.sms.service.sms.modem;

import com.valtarex.taf.plugin.sms.enums.SMSError;
import com.valtarex.taf.plugin.sms.exceptions.SMSRuntimeException;
import com.valtarex.taf.plugin.sms.service.sms.command.SMSSendCommandService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SMSModemService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SMSModemService.class);

    /**
     * Starts as NO_MODEM, which makes sending refuse with SMS_NO_MODEM_ERROR until a real type is
     * set.
     */
    private SMSModemType smsModemType = SMSModemType.NO_MODEM;

    @Autowired
    private SMSSendCommandService smsSendCommandService;

    public SMSModemType getSmsModemType() {
        return smsModemType;
    }

    public void setSmsModemType(SMSModemType smsModemType) {
        this.smsModemType = smsModemType;
    }

    public void rebootModem() {
        try {
            smsSendCommandService.executeRebootModem();
        } catch (SMSRuntimeException e) {
            LOGGER.error("Reboot modem failed, finished reboot.");
            throw new SMSRuntimeException(SMSError.SMS_REBOOT_MODEM_ERROR);
        }
    }

}
