// Stand-in for the MTP host's query helper: only the members that the plug-in calls.
package com.valtarex.mtp.commons.api.db;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public abstract class QueryResultHelper {

    public static Optional<JsonNode> findFirst(DomainService service, Filter filter) {
        List<JsonNode> records = new ArrayList<>();
        service.forEach(filter, records::add);
        return records.stream().findFirst();
    }
}
