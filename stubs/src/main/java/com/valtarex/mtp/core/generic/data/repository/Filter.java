// Stand-in for the MTP host's record filter: reads the JSON that a Mongo Criteria prints,
// a field equal to a value or, with "$ne", not equal to it.
package com.valtarex.mtp.core.generic.data.repository;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Iterator;
import java.util.Map;

public class Filter {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String NOT_EQUAL = "$ne";

    private final JsonNode criteria;

    private Filter(JsonNode criteria) {
        this.criteria = criteria;
    }

    public static Filter create(String json) {
        try {
            return new Filter(MAPPER.readTree(json));
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Invalid filter " + json, e);
        }
    }

    public boolean matches(JsonNode record) {
        Iterator<Map.Entry<String, JsonNode>> fields = criteria.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            boolean notEqual = field.getValue().has(NOT_EQUAL);
            JsonNode value = notEqual ? field.getValue().get(NOT_EQUAL) : field.getValue();
            if (record.path(field.getKey()).equals(value) == notEqual) {
                return false;
            }
        }
        return true;
    }
}
