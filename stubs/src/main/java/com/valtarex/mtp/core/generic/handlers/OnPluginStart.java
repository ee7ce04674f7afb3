// Stand-in for the MTP host's handler type OnPluginStart, that the host calls on the plug-in.
package com.valtarex.mtp.core.generic.handlers;

import com.fasterxml.jackson.databind.JsonNode;

public interface OnPluginStart {

    JsonNode onPluginStart(JsonNode pluginDefinition);
}
