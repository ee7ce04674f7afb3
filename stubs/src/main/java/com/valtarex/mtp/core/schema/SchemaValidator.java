// Stand-in for the MTP host's schema validator: finds the schema with the given $id among the
// JSON schemas that the plug-in ships under schemas/ on the class path, and validates with
// networknt's json-schema-validator.
package com.valtarex.mtp.core.schema;

import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.networknt.schema.JsonSchema;
import com.networknt.schema.JsonSchemaFactory;
import com.networknt.schema.SpecVersion;
import com.networknt.schema.ValidationMessage;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.http.HttpStatus;

public class SchemaValidator {

    public enum ValidationLevel {
        POST_IN_MEMORY
    }

    private final Map<String, JsonSchema> schemas = new HashMap<>();

    public SchemaValidator() throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        JsonSchemaFactory factory = JsonSchemaFactory.getInstance(SpecVersion.VersionFlag.V7);
        for (Resource resource : new PathMatchingResourcePatternResolver().getResources("classpath*:schemas/*.json")) {
            try (InputStream in = resource.getInputStream()) {
                JsonNode schema = mapper.readTree(in);
                schemas.put(schema.path("$id").asText(), factory.getSchema(schema));
            }
        }
    }

    public void validateJson(String schemaId, JsonNode node, ValidationLevel level) {
        JsonSchema schema = schemas.get(schemaId);
        if (schema == null) {
            throw new MtpRuntimeException(null, HttpStatus.NOT_FOUND, "mtp-core.error.schema.not.found", schemaId);
        }
        List<String> messages = schema.validate(node).stream().map(ValidationMessage::getMessage).collect(Collectors.toList());
        if (!messages.isEmpty()) {
            throw new MtpRuntimeException(null, messages, HttpStatus.BAD_REQUEST, "mtp-core.error.schema.validation.failed", schemaId);
        }
    }
}
