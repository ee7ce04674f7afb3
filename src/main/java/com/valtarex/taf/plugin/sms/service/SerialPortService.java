/*
 * Lists the host's serial ports as JSON for selecting a modem port. The layout depends on the
 * operating system, read from the os.name property. On Windows it is a flat list of COM ports in
 * numeric order, with the modem-like port marked. On Linux or Unix it is two groups, USB and COM,
 * holding full device paths.
 */
package com.valtarex.taf.plugin.sms.service;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fazecast.jSerialComm.SerialPort;

import java.util.Iterator;
import java.util.TreeMap;

import org.springframework.stereotype.Component;

import static com.valtarex.taf.plugin.sms.model.MessageConstants.PORT_LIST;
import static com.valtarex.taf.plugin.sms.model.MessageConstants.PORT_NAME;

@Component
public class SerialPortService {
    /**
     * Linux system port names come without a directory, so this is prepended to build device
     * paths.
     */
    public static final String PREFIX = "/dev/";

    public ArrayNode getAllPorts() {
        ArrayNode nodes = JsonUtil.createArrayNode();

        SerialPort[] serialPorts = SerialPort.getCommPorts();
        if (serialPorts != null) {
            return getSortedSerialPortByOs(serialPorts);
        }
        return nodes;
    }

    /**
     * A port counts as the default when its descriptive name contains "AT", matched
     * case-sensitively. Otherwise null is returned.
     */
    private String getDefaultPortNameOnWindows(SerialPort serialPort) {
        String defaultPortName = null;
        if (serialPort.getDescriptivePortName().contains("AT")) {
            defaultPortName = serialPort.getSystemPortName();
        }
        return defaultPortName;
    }


    private ArrayNode getSortedSerialPortByOs(SerialPort[] serialPorts) {
        ArrayNode nodes = null;
        if (isWindows()) {
            nodes = getSortedPortsOnWindows(serialPorts);
        } else if (isUnix()) {
            nodes = getSortedPortsOnLinux(serialPorts);
        }
        return nodes;
    }

    private ArrayNode getSortedPortsOnWindows(SerialPort[] serialPorts) {
        ArrayNode nodes = JsonUtil.createArrayNode();
        String defaultPortName = null;

        // ports sorted by the number following the "COM" prefix
        TreeMap<Integer, String> sortedPorts = new TreeMap<>();
        for (SerialPort serialPort : serialPorts) {
            // If several ports match, the last one scanned becomes the default.
            if (getDefaultPortNameOnWindows(serialPort) != null) {
                defaultPortName = getDefaultPortNameOnWindows(serialPort);
            }
            // Drops the first three characters and parses the rest, e.g. "COM12" -> 12, so COM2
            // sorts before COM10. A name whose remainder is not an integer throws
            // NumberFormatException, and two names with the same number keep only the later one.
            Integer portSerial = Integer.valueOf(serialPort.getSystemPortName().substring(3));
            sortedPorts.put(portSerial, serialPort.getSystemPortName());
        }

        Iterator<Integer> it = sortedPorts.keySet().iterator();
        while (it.hasNext()) {
            ObjectNode dataOut = JsonUtil.createObjectNode();

            String portName = sortedPorts.get(it.next());
            // The default port is written under "defaultPortName" instead of PORT_NAME, so each
            // entry carries exactly one of the two keys.
            if (portName.equals(defaultPortName)) {
                dataOut.put("defaultPortName", portName);
            } else {
                dataOut.put(PORT_NAME, portName);
            }
            nodes.add(dataOut);
        }
        return nodes;
    }

    private ArrayNode getSortedPortsOnLinux(SerialPort[] serialPorts) {
        ArrayNode nodes = JsonUtil.createArrayNode();

        // Both group objects are added before the scan, so the USB and COM groups appear even when
        // empty.
        ObjectNode usbPorts = nodes.addObject();
        ObjectNode comPorts = nodes.addObject();

        usbPorts.put(PORT_NAME, "USB");
        comPorts.put(PORT_NAME, "COM");

        ArrayNode usbArrayNode = usbPorts.putArray(PORT_LIST);
        ArrayNode comArrayNode = comPorts.putArray(PORT_LIST);

        for (SerialPort serialPort : serialPorts) {
            // Grouping is case-insensitive on the system name, e.g. "ttyUSB0" becomes
            // "/dev/ttyUSB0" in the USB group and "ttyS0" becomes "/dev/ttyS0" in the COM group.
            if (serialPort.getSystemPortName().toUpperCase().contains("USB")) {
                usbArrayNode.add(PREFIX + serialPort.getSystemPortName());
            } else {
                comArrayNode.add(PREFIX + serialPort.getSystemPortName());
            }
        }
        return nodes;
    }

    private boolean isWindows() {
        String OS = getOperatingSystem();
        // Detection relies on substrings of the lowercased OS name; a name containing "windows"
        // matches "win".
        return (OS.indexOf("win") >= 0);
    }

    private boolean isUnix() {
        String OS = getOperatingSystem();
        return (OS.indexOf("nix") >= 0 || OS.indexOf("nux") >= 0 || OS.indexOf("aix") > 0);
    }


    private String getOperatingSystem() {
        return System.getProperty("os.name").toLowerCase();
    }
}
