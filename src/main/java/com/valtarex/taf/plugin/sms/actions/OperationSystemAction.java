/*
 * Reports the host operating system as a small JSON object. The JVM's os.name property is
 * lowercased and matched by substring, giving {"name": "windows"}, {"name": "unix"}, or {"name":
 * ""} for anything neither test matches. The incoming node is ignored.
 */
package com.valtarex.taf.plugin.sms.actions;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCollectionAction;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class OperationSystemAction implements OnExecuteCollectionAction {

    @Override
    public JsonNode onExecuteCollectionAction(JsonNode jsonNode) {
        String os = getOperatingSystem();
        ObjectNode nodes = JsonUtil.createObjectNode();
        // Windows is tested first, so a name that passes both tests yields "windows". For example,
        // "Linux" lowercases to "linux", has no "win", matches "nux", and yields "unix".
        if (isWindows(os)) {
            nodes.put("name", "windows");
        } else if (isUnix(os)) {
            nodes.put("name", "unix");
        } else {
            nodes.put("name", "");
        }
        return nodes;
    }

    private String getOperatingSystem() {
        String os = System.getProperty("os.name");
        return os.toLowerCase();
    }

    private boolean isWindows(String OS) {
        return OS.indexOf("win") >= 0;
    }

    private boolean isMac(String OS) {

        return OS.indexOf("mac") >= 0;

    }

    private boolean isUnix(String OS) {
        return (OS.indexOf("nix") >= 0 || OS.indexOf("nux") >= 0 || OS.indexOf("aix") > 0);
    }

    private boolean isSolaris(String OS) {
        return (OS.indexOf("sunos") >= 0);
    }

}
