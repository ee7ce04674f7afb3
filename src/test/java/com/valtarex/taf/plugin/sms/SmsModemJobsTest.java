/*
 * Tests the jobs that reach a modem: a ModemStandIn serves /dev/ttyUSB0 for the whole class and
 * records each PDU the plug-in writes to it. Each test builds a new host, drains PDUs that earlier
 * tests left, sends through create or action commands, and then checks the PDUs taken and the
 * events logged. Each PDU is compared as "length hex", where length is the CMGS octet count, so
 * the expected strings follow the SMS-SUBMIT layout field by field.
 */
package com.valtarex.taf.plugin.sms;

import com.valtarex.mtp.host.PluginHost;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import static com.valtarex.taf.plugin.sms.PluginJobsTest.CONFIGURATION;
import static com.valtarex.taf.plugin.sms.PluginJobsTest.MESSAGE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The jobs that reach the modem, run as the example host runs them, with the modem stand-in
 * as the device on /dev/ttyUSB0.
 */
class SmsModemJobsTest {

    private static final String GSM_PORT = "/dev/ttyUSB0";
    /**
     * SMS-SUBMIT fields up to the user-data length: no SMSC (00), first octet 51 (header flag and
     * a one-octet relative validity), reference 00, 0D digits of international type 91, NUMBER in
     * swapped digit pairs (86 to 68, ..., the last 0 padded to F0), protocol 00, UCS-2 coding 08
     * and validity 00.
     */
    private static final String GSM_PDU_TO_NUMBER = "0051000D91683108108300F0000800";
    private static final String NUMBER = "8613800138000";

    /**
     * Started once for the class and closed after all tests, so its queue keeps PDUs from one test
     * until the next drains them.
     */
    private static ModemStandIn gsmModem;

    private final ObjectMapper mapper = new ObjectMapper();
    private PluginHost host;

    @BeforeAll
    static void startModem() throws Exception {
        gsmModem = new ModemStandIn(GSM_PORT, "gsm");
    }

    @AfterAll
    static void stopModem() throws Exception {
        gsmModem.close();
    }

    @BeforeEach
    void createHost() throws Exception {
        host = new PluginHost();
        // Discards PDUs left by earlier tests, so later takenPdus calls return only this test's
        // PDUs.
        gsmModem.takenPdus();
    }

    private JsonNode run(String command) throws Exception {
        return mapper.readTree(host.execute(command));
    }

    /**
     * Returns the raw answer without parsing, because a refused send answers with an error line
     * instead of JSON.
     */
    private String send(String text, String number) throws Exception {
        return host.execute("create modemsmsmessages " + String.format(MESSAGE, text, number));
    }

    @Test
    void serialPortsAreListedInGroups() throws Exception {
        JsonNode groups = run("action getserialportsAction {}");

        // USB is the first group and must list exactly this port, and COM is the second group.
        assertEquals("USB", groups.get(0).path("name").asText());
        assertEquals("[\"" + GSM_PORT + "\"]", groups.get(0).path("portList").toString());
        assertEquals("COM", groups.get(1).path("name").asText());
    }

    @Test
    void longTextIsSentInPartsThenLaterSendsGoStraight() throws Exception {
        run("create smsmodemconfiguration " + String.format(CONFIGURATION, GSM_PORT));

        // 70 characters in UCS-2 take 140 octets, more than the 134 left after a 6-octet header,
        // so the text is split into 67 characters and 3 characters.
        send("a".repeat(67) + "xyz", NUMBER);

        // CMGS length, then the header 05 00 03, a reference, the count of parts and the part's number
        List<String> pdus = gsmModem.takenPdus();
        assertEquals(2, pdus.size());
        // 155 = 14 octets from the first octet through the validity, plus the length octet 8C,
        // plus 140 octets of user data (6 of header and 67 a's as 0061); (..) is the reference.
        assertTrue(pdus.get(0).matches("155 " + GSM_PDU_TO_NUMBER + "8C050003(..)0201(0061){67}"), pdus.get(0));
        // 27 = 14 + 1 + 12, where the 12 octets (0C) are the header and x, y, z as 0078 0079 007A.
        assertTrue(pdus.get(1).matches("27 " + GSM_PDU_TO_NUMBER + "0C050003(..)020200780079007A"), pdus.get(1));
        // The long text logs one event for its one recipient, not one per part, because the next
        // send's event is at index 1.
        JsonNode event = run("list events").get(0);
        assertEquals("t_evt_app_notification_log", event.path("type").asText());
        assertEquals("ann", event.path("originId").asText());
        assertEquals(NUMBER, event.path("data").path("contactAddress").asText());
        assertEquals("Success", event.path("data").path("status").asText());

        send("hi", NUMBER);

        // One PDU for "hi", and it still carries a header, so its length is 25 = 14 + 1 + 10 (0A);
        // the first 41 characters cover "25 ", the 30-digit prefix, 0A and 050003.
        assertEquals(List.of("25 " + GSM_PDU_TO_NUMBER + "0A050003"), gsmModem.takenPdus().stream().map(pdu -> pdu.substring(0, 41)).toList());
        assertEquals("Success", run("list events").get(1).path("data").path("status").asText());
    }

    // a cdma modem takes the GSM mode and refuses the GSM PDU; a cdma-only one refuses the GSM mode
    @ParameterizedTest
    @CsvSource({"cdma, 2", "cdma-only, 1"})
    void cdmaModemIsFoundWhenGsmSendingOrGsmModeFails(String network, int pduCount) throws Exception {
        // Try-with-resources closes this second modem even when an assertion fails, and the
        // class's modem on ttyUSB0 keeps running.
        try (ModemStandIn cdmaModem = new ModemStandIn("/dev/ttyUSB1", network)) {
            run("create smsmodemconfiguration " + String.format(CONFIGURATION, "/dev/ttyUSB1"));

            send("hi", NUMBER);

            List<String> pdus = cdmaModem.takenPdus();
            // A cdma modem accepts GSM mode, so it takes the GSM PDU and then the CDMA PDU; a
            // cdma-only modem refuses GSM mode, so it takes only the CDMA PDU.
            assertEquals(pduCount, pdus.size());
            // With two PDUs the first is the 25-octet GSM attempt; with one, the 47-octet CDMA PDU
            // is both the first and the last.
            assertTrue(pdus.get(0).startsWith(pduCount == 2 ? "25 " + GSM_PDU_TO_NUMBER : "47 "), pdus.get(0));
            // CDMA teleservice, then the number without its country code: 11 digits of 4 bits
            assertTrue(pdus.get(pduCount - 1).startsWith("47 00000210020407" + "02C4E0004E0000"), pdus.get(pduCount - 1));
            // After the fallback, the recipient's event reports success.
            assertEquals("Success", run("list events").get(0).path("data").path("status").asText());
        }
    }

    @Test
    void invalidPhoneNumberIsLoggedAsFailedAndTheRecipientBeforeItAsDelivered() throws Exception {
        run("create smsmodemconfiguration " + String.format(CONFIGURATION, GSM_PORT));
        // The second recipient's mobile contains letters, so no PDU can be built for it.
        String message = "{\"text\":\"hi\",\"to\":[{\"username\":\"ann\",\"mobile\":\"" + NUMBER + "\"},{\"username\":\"bob\",\"mobile\":\"12ab\"}]}";

        // The whole create answers 500 with the modem error code, even though the first recipient
        // was already sent.
        assertEquals("error 500 taf-plugin-sms-modem.error.initial.modem", host.execute("create modemsmsmessages " + message));

        JsonNode events = run("list events");
        // One event per recipient, in the order of the recipients.
        assertEquals(2, events.size());
        assertEquals("ann", events.get(0).path("originId").asText());
        assertEquals("Success", events.get(0).path("data").path("status").asText());
        JsonNode event = events.get(1);
        assertEquals("bob", event.path("originId").asText());
        assertEquals("Failed", event.path("data").path("status").asText());
        assertEquals("taf-plugin-sms-modem.error.initial.modem", event.path("data").path("statusMessage").asText());
        // Only ann's PDU reached the modem.
        assertEquals(1, gsmModem.takenPdus().size());
    }

    @Test
    void configurationTestKeepsThePortThatAnswers() throws Exception {
        // The configuration's port is the group name USB, not a device path, and the answer names
        // the port whose modem took the message.
        String action = "action sendMessageLineAction {\"parameter\":{\"message\":%s,\"configuration\":" + String.format(CONFIGURATION, "USB") + "}}";

        assertEquals("{\"port\":\"" + GSM_PORT + "\"}", host.execute(String.format(action, String.format(MESSAGE, "hi", NUMBER))));
        // The test send writes one PDU but logs no event.
        assertEquals(1, gsmModem.takenPdus().size());
        assertEquals("[]", host.execute("list events"));

        // a message without recipients fails its schema
        assertTrue(host.execute(String.format(action, "{\"text\":\"hi\"}")).startsWith("error 400 mtp-core.error.schema.validation.failed"));
    }
}
