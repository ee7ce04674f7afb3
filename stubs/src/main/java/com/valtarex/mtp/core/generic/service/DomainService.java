// Stand-in for the MTP host's DomainService: keeps the records of one service path in memory.
// A null filter matches every record.
package com.valtarex.mtp.core.generic.service;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class DomainService {

    private final Map<String, ObjectNode> records = new LinkedHashMap<>();

    public synchronized JsonNode create(JsonNode record) {
        ObjectNode stored = record.deepCopy();
        String id = UUID.randomUUID().toString();
        stored.put("_id", id);
        records.put(id, stored);
        return stored.deepCopy();
    }

    public synchronized JsonNode patchUpdate(String id, JsonNode patch) {
        return records.get(id).setAll((ObjectNode) patch).deepCopy();
    }

    public synchronized void delete(Filter filter) {
        records.values().removeIf(record -> matches(filter, record));
    }

    public void forEach(Filter filter, Consumer<JsonNode> consumer) {
        find(filter).forEach(consumer);
    }

    public long count(Filter filter) {
        return find(filter).size();
    }

    private synchronized List<JsonNode> find(Filter filter) {
        return records.values().stream().filter(record -> matches(filter, record))
                .map(ObjectNode::deepCopy).collect(Collectors.toList());
    }

    private static boolean matches(Filter filter, JsonNode record) {
        return filter == null || filter.matches(record);
    }
}
