// Stand-in for the MTP host's DomainServiceFactory: serves the host's service paths that the
// plug-in uses, each kept in memory, and null for any other path.
package com.valtarex.mtp.core.generic.service;

import java.util.Map;

public class DomainServiceFactory {

    private final Map<String, DomainService> services = Map.of(
            "smsproviders", new DomainService(),
            "smsmodemconfiguration", new DomainService(),
            "modemsmsmessages", new DomainService(),
            "events", new DomainService());

    public DomainService get(String path) {
        return services.get(path);
    }
}
