// Stand-in for the MTP host program: an example host that loads the plug-in's own
// PluginConfiguration into a Spring context beside the stand-in host beans, binds the
// plug-in's handlers to service paths, and runs one typed command a line.
package com.valtarex.mtp.host;

import com.valtarex.mtp.core.generic.handlers.OnAfterCreate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCollectionAction;
import com.valtarex.mtp.core.generic.handlers.OnPluginStart;
import com.valtarex.mtp.core.generic.handlers.OnPluginStop;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.mtp.core.schema.SchemaValidator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class PluginHost {

    private static final String PLUGIN_CONFIGURATION = "com.valtarex.taf.plugin.sms.config.PluginConfiguration";

    // handlers the host runs before a record of the path is stored, and after
    private static final Map<String, String> BEFORE_CREATE = Map.of("smsmodemconfiguration", "smsModemConfigurationHandler");
    private static final Map<String, String> AFTER_CREATE = Map.of("modemsmsmessages", "smsSenderHandler");

    private final ObjectMapper mapper = new ObjectMapper();
    private final DomainServiceFactory factory = new DomainServiceFactory();
    private final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();

    public PluginHost() throws ClassNotFoundException {
        context.registerBean(DomainServiceFactory.class, () -> factory);
        context.registerBean(SchemaValidator.class);
        context.register(Class.forName(PLUGIN_CONFIGURATION));
        context.refresh();
    }

    public static void main(String[] args) throws Exception {
        PluginHost host = new PluginHost();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            if (line.isBlank()) {
                continue;
            }
            try {
                System.out.println(host.execute(line));
            } catch (RuntimeException | IOException e) {
                System.out.println("error " + e);
            }
        }
        System.out.println(host.execute("stop"));
        // the serial libraries are unloaded, so their shutdown hooks may not run;
        // and the plug-in's serial port executor is not a daemon thread
        Runtime.getRuntime().halt(0);
    }

    /**
     * Runs one command: start, stop, create {servicePath} {json}, list {servicePath} or
     * action {beanName} {json}, and gives one line of JSON, or the error.
     */
    public String execute(String line) throws IOException {
        String[] words = line.trim().split("\\s+", 3);
        try {
            switch (words[0]) {
                case "start":
                    return print(context.getBean("providerRegistrationHandler", OnPluginStart.class).onPluginStart(null));
                case "stop":
                    JsonNode result = context.getBean("providerRegistrationHandler", OnPluginStop.class).onPluginStop(null);
                    context.close();
                    return print(result);
                case "create":
                    return print(create(words[1], mapper.readTree(words[2])));
                case "list":
                    ArrayNode records = mapper.createArrayNode();
                    service(words[1]).forEach(null, records::add);
                    return print(records);
                case "action":
                    JsonNode dataIn = words.length > 2 ? mapper.readTree(words[2]) : mapper.createObjectNode();
                    return print(context.getBean(words[1], OnExecuteCollectionAction.class).onExecuteCollectionAction(dataIn));
                default:
                    return "error unknown command " + words[0];
            }
        } catch (MtpRuntimeException e) {
            String errors = e.getErrors() == null ? "" : " " + mapper.writeValueAsString(e.getErrors());
            return "error " + e.getHttpStatus().value() + " " + e.getMessage() + errors;
        }
    }

    private JsonNode create(String path, JsonNode record) {
        DomainService service = service(path);
        if (BEFORE_CREATE.containsKey(path)) {
            record = context.getBean(BEFORE_CREATE.get(path), OnBeforeCreate.class).onBeforeCreate(record);
        }
        JsonNode stored = service.create(record);
        if (AFTER_CREATE.containsKey(path)) {
            stored = context.getBean(AFTER_CREATE.get(path), OnAfterCreate.class).onAfterCreate(stored);
        }
        return stored;
    }

    private DomainService service(String path) {
        DomainService service = factory.get(path);
        if (service == null) {
            throw new MtpRuntimeException(null, MtpCoreError.SERVICE_DEFINITION_NOT_FOUND_FOR_PATH.getHttpStatus(),
                    MtpCoreError.SERVICE_DEFINITION_NOT_FOUND_FOR_PATH.getProgrammaticErrorCode(), path);
        }
        return service;
    }

    private String print(JsonNode node) throws IOException {
        return mapper.writeValueAsString(node);
    }
}
