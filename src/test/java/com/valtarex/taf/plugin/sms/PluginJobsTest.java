/*
 * Tests the plug-in jobs that never reach a modem by sending command lines to a PluginHost and
 * reading its one-line JSON answers. @BeforeEach builds a new host, so every test starts with
 * empty record stores and a fresh Spring context. SmsModemJobsTest imports the CONFIGURATION and
 * MESSAGE templates and fills them with String.format.
 */
package com.valtarex.taf.plugin.sms;

import com.valtarex.mtp.host.PluginHost;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The jobs that do not reach the modem, run as the example host runs them.
 */
class PluginJobsTest {

    /**
     * Serial settings for a configuration record; the one %s is the port, and parity, data bits
     * and stop bits are strings that SMSParameters maps to numbers.
     */
    static final String CONFIGURATION = "{\"port\":\"%s\",\"baud\":115200,\"parityBit\":\"PARITY_NONE\",\"dataBits\":\"8\",\"stopBits\":\"1\"}";
    /**
     * Message record with one recipient, ann; the first %s is the text and the second is the
     * mobile number, both inserted into the JSON unescaped, so neither may hold quotes or
     * backslashes.
     */
    static final String MESSAGE = "{\"text\":\"%s\",\"to\":[{\"username\":\"ann\",\"mobile\":\"%s\"}]}";

    private final ObjectMapper mapper = new ObjectMapper();
    private PluginHost host;

    @BeforeEach
    void createHost() throws Exception {
        host = new PluginHost();
    }

    @Test
    void pluginStartReenablesModemProviderAndDisablesTheOthers() throws Exception {
        // Seeds a disabled modem provider and an enabled second provider, so start has to
        // re-enable the first and disable the second.
        host.execute("create smsproviders {\"servicePath\":\"modemsmsmessages\",\"enabled\":false}");
        host.execute("create smsproviders {\"servicePath\":\"smsmessages\",\"enabled\":true}");

        host.execute("start");

        JsonNode providers = mapper.readTree(host.execute("list smsproviders"));
        // Still two records, so start reused the stored modem provider and did not add another.
        assertEquals(2, providers.size());
        assertEquals("modemsmsmessages", providers.get(0).path("servicePath").asText());
        assertTrue(providers.get(0).path("enabled").asBoolean());
        assertFalse(providers.get(1).path("enabled").asBoolean());
    }

    @Test
    void pluginStartCreatesModemProviderAndStopDeletesIt() throws Exception {
        // With no provider stored, start creates the modem provider and enables it.
        host.execute("start");
        JsonNode providers = mapper.readTree(host.execute("list smsproviders"));
        assertEquals(1, providers.size());
        assertEquals("modemsmsmessages", providers.get(0).path("servicePath").asText());
        assertTrue(providers.get(0).path("enabled").asBoolean());

        host.execute("stop");

        // Stop deletes the provider record outright, so the list comes back empty.
        assertEquals("[]", host.execute("list smsproviders"));
    }

    @Test
    void onlyTheFirstModemConfigurationIsStored() throws Exception {
        String create = "create smsmodemconfiguration " + String.format(CONFIGURATION, "/dev/ttyUSB0");
        assertEquals("/dev/ttyUSB0", mapper.readTree(host.execute(create)).path("port").asText());

        // Sending the same create a second time is refused with status 405, and the store still
        // holds one record.
        assertEquals("error 405 taf-plugin-sms-modem.error.configuration.already.exists", host.execute(create));
        assertEquals(1, mapper.readTree(host.execute("list smsmodemconfiguration")).size());
    }

    @Test
    void sendingWithoutSavedConfigurationIsRefused() throws Exception {
        // With no saved configuration the send is refused with status 400 before any event is
        // logged.
        assertEquals("error 400 taf-plugin-sms-modem.error.configuration.does.not.exist",
                host.execute("create modemsmsmessages " + String.format(MESSAGE, "hi", "8613800138000")));
        assertEquals("[]", host.execute("list events"));
    }

    @Test
    void operatingSystemIsNamed() throws Exception {
        // The expected name is unix, so this test passes only where the action reports a unix
        // system.
        assertEquals("{\"name\":\"unix\"}", host.execute("action getOperationSystemAction {}"));
    }
}
