package com.valtarex.taf.plugin.sms.service.sms.message;

import com.valtarex.taf.plugin.sms.service.sms.modem.SMSModemType;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SMSMessageTest {

    @Test
    void gsmPduOfKnownNumberAndText() {
        List<SMSMessage.Message> messages = SMSMessage.newInstance("8613800138000", "hi").build(SMSModemType.GSM_MODEM);

        assertEquals(1, messages.size());
        String pdu = messages.get(0).getPduString();
        // The concatenation reference varies, so it is read back from byte 19 of the PDU: 15
        // prefix bytes, the length byte, then 05 00 03.
        String reference = pdu.substring(38, 40);
        // no SMSC, SMS-SUBMIT with header, 13 international digits swapped and padded with F,
        // UCS-2, 10 bytes of user data: header of part 1 of 1, then "hi"
        assertEquals("00" + "51" + "00" + "0D" + "91" + "683108108300F0" + "00" + "08" + "00" + "0A"
                + "050003" + reference + "0101" + "00680069", pdu);
        // The CMGS length counts the PDU without its SMSC byte: 15 + 1 + 10 - 1 = 25.
        assertEquals(25, messages.get(0).getCmgs());
        // a number in international form with spaces around it gives the same address
        assertEquals(pdu.substring(0, 24), SMSMessage.newInstance(" +8613800138000 ", "hi").build(SMSModemType.GSM_MODEM).get(0).getPduString().substring(0, 24));
    }
}
