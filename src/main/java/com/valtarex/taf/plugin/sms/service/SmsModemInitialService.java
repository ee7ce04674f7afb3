/*
 * Finds out by trial whether the attached modem works as GSM or CDMA. For each type it applies
 * that type's modem settings, builds the message for that type and sends it. The first type that
 * sends without SMSRuntimeException is stored in SMSModemService. The reload flag records whether
 * detection still has to run; SmsSenderService reads it and sets it back to true after a failed
 * send.
 */
package com.valtarex.taf.plugin.sms.service;

import com.valtarex.taf.plugin.sms.enums.SMSError;
import com.valtarex.taf.plugin.sms.exceptions.SMSRuntimeException;
import com.valtarex.taf.plugin.sms.service.sms.command.SMSSendCommandService;
import com.valtarex.taf.plugin.sms.service.sms.message.SMSMessage;
import com.valtarex.taf.plugin.sms.service.sms.message.SMSMessage.Message;
import com.valtarex.taf.plugin.sms.service.sms.modem.SMSModemService;
import com.valtarex.taf.plugin.sms.service.sms.modem.SMSModemType;
import com.valtarex.taf.plugin.sms.service.sms.sender.SMSSender;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import static com.valtarex.taf.plugin.sms.service.sms.modem.SMSModemType.CDMA_MODEM;
import static com.valtarex.taf.plugin.sms.service.sms.modem.SMSModemType.GSM_MODEM;

@Component
public class SmsModemInitialService {

    @Autowired
    private SMSSendCommandService sendCommandService;

    @Autowired
    private SMSModemService smsModemService;

    @Autowired
    private SMSSender smsSender;

    /**
     * Starts true, so the first send in the bean's lifetime always goes through detection.
     */
    private boolean reload = true;

    public boolean isReload() {
        return reload;
    }

    public void setReload(boolean reload) {
        this.reload = reload;
    }

    // tries GSM first, then CDMA; the first type that delivers the message is kept
    public void sendMessageAndInitModem(String phoneNumber, String originalMessage) {
        if (sendTestMessageSuccess(phoneNumber, originalMessage, GSM_MODEM)) {
            // The type is stored and reload cleared only after a message was actually delivered
            // with it.
            smsModemService.setSmsModemType(GSM_MODEM);
            setReload(false);
        } else if (sendTestMessageSuccess(phoneNumber, originalMessage, CDMA_MODEM)) {
            smsModemService.setSmsModemType(CDMA_MODEM);
            setReload(false);
        } else {
            // Reached only when both types failed; reload stays as it was.
            throw new SMSRuntimeException(SMSError.SMS_INITIAL_MODEM_FAILED);
        }
    }

    private boolean sendTestMessageSuccess(String phoneNumber, String originalMessage, SMSModemType smsModemType) {
        try {
            // Settings for the type are applied before the message is built, because the build
            // also takes the type.
            sendCommandService.executeModemSetting(smsModemType);
            List<Message> smsMessages = SMSMessage.newInstance(phoneNumber, originalMessage)
                    .build(smsModemType);
            smsSender.sendMessage(smsMessages, 1);
            return true;
        } catch (SMSRuntimeException e) {
            return false;
        }
    }
}
