// Stand-in for the MTP host's JSON helper: only the members that the plug-in calls.
package com.valtarex.mtp.commons.json;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public abstract class JsonUtil {

    public static ObjectNode createObjectNode() {
        return JsonNodeFactory.instance.objectNode();
    }

    public static ArrayNode createArrayNode() {
        return JsonNodeFactory.instance.arrayNode();
    }
}
