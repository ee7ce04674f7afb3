/*
 * Entry point for sending a text: it stores serial port settings and refuses to send while no
 * modem type is set. Otherwise it builds PDU messages for the current modem type and hands them to
 * the sender with three attempts per message.
 */
package com.valtarex.taf.plugin.sms.service.sms.sender;

import com.valtarex.taf.plugin.sms.enums.SMSError;
import com.valtarex.taf.plugin.sms.exceptions.SMSRuntimeException;
import com.valtarex.taf.plugin.sms.model.SMSParameters;
import com.valtarex.taf.plugin.sms.service.sms.message.SMSMessage;
import com.valtarex.taf.plugin.sms.service.sms.modem.SMSModemService;
import com.valtarex.taf.plugin.sms.service.sms.modem.SMSModemType;
import com.valtarex.taf.plugin.sms.service.sms.serialport.SerialPortConnectionService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SMSSenderFactory {

    @Autowired
    private SerialPortConnectionService serialPortConnectionService;

    @Autowired
    private SMSModemService smsModemService;

    @Autowired
    private SMSSender smsSender;

    /**
     * Only stores the parameters; the port itself is opened later by the serial port service.
     */
    public void initSerialPort(SMSParameters smsParameters) {
        serialPortConnectionService.init(smsParameters);
    }

    public void sendMessage(String phoneNumber, String message) {
        // check modem service
        SMSModemType modemType = smsModemService.getSmsModemType();
        // The type must be set on the modem service beforehand, because its default NO_MODEM ends
        // here with SMS_NO_MODEM_ERROR.
        if (modemType == SMSModemType.NO_MODEM) {
            throw new SMSRuntimeException(SMSError.SMS_NO_MODEM_ERROR);
        }

        // build SMS message
        List<SMSMessage.Message> pduMessages = SMSMessage.newInstance(phoneNumber, message).build(modemType);

        // send message, up to 3 attempts
        smsSender.sendMessage(pduMessages, 3);
    }

}
