// Stand-in for the MTP host's handler type OnAfterCreate, that the host calls on the plug-in.
package com.valtarex.mtp.core.generic.handlers;

import com.fasterxml.jackson.databind.JsonNode;

public interface OnAfterCreate {

    JsonNode onAfterCreate(JsonNode dataIn);
}
