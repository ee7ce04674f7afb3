/*
 * JSON field names shared by the port listing and the SMS sender when they read or build nodes.
 */
package com.valtarex.taf.plugin.sms.model;

public abstract class MessageConstants {
    public static final String PORT_NAME = "name";
    public static final String PORT = "port";
    public static final String USERNAME = "username";
    public static final String MOBILE = "mobile";
    public static final String PORT_LIST = "portList";
}
