/*
 * Keeps the platform's SMS provider records in line with the plugin lifecycle. On start it makes
 * sure a record with the modem service path exists and is enabled, creating or patching it. It
 * then sets enabled to false on every record with any other service path, leaving the modem as the
 * enabled provider. On stop it deletes the modem records. Both paths get the provider domain
 * service through a cached lookup and throw if the factory has none.
 */
package com.valtarex.taf.plugin.sms.handlers;

import com.valtarex.mtp.commons.api.db.QueryResultHelper;
import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnPluginStart;
import com.valtarex.mtp.core.generic.handlers.OnPluginStop;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Objects;
import java.util.Optional;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.http.HttpStatus;

import static com.valtarex.taf.plugin.sms.model.SMSConstants.SMS_PROVIDER_ENABLED_ATTR;
import static com.valtarex.taf.plugin.sms.model.SMSConstants.SMS_PROVIDER_MODEM_SERVICE;
import static com.valtarex.taf.plugin.sms.model.SMSConstants.SMS_PROVIDER_PATH;
import static com.valtarex.taf.plugin.sms.model.SMSConstants.SMS_PROVIDER_SERVICE_PATH_ATTR;

public class ProviderRegistrationHandler implements OnPluginStart, OnPluginStop {

    private DomainServiceFactory domainServiceFactory;
    /**
     * Cached after the first non-null lookup; it stays null while the factory returns null, so the
     * next call retries.
     */
    private DomainService smsProviderDomainService;

    public ProviderRegistrationHandler(DomainServiceFactory domainServiceFactory) {
        Objects.requireNonNull(domainServiceFactory);
        this.domainServiceFactory = domainServiceFactory;
    }

    /**
     * On plugin stop. Deletes the modem SMS provider entries.
     *
     * @param pluginDefinition the plugin definition
     * @return the json node
     */
    @Override
    public JsonNode onPluginStop(JsonNode pluginDefinition) {
        // With no provider service registered this throws 501 NOT_IMPLEMENTED before anything is
        // deleted.
        DomainService service = getSmsProviderDomainService().orElseThrow(() -> new MtpRuntimeException(null, HttpStatus.NOT_IMPLEMENTED, null));
        Criteria criteria = Criteria.where(SMS_PROVIDER_SERVICE_PATH_ATTR).is(SMS_PROVIDER_MODEM_SERVICE);
        // The Mongo criteria are rendered to a string to build the platform Filter. The delete
        // targets all records with the modem service path.
        service.delete(Filter.create(criteria.getCriteriaObject().toString()));
        return null;
    }

    @Override
    public JsonNode onPluginStart(JsonNode pluginDefinition) {
        DomainService service = getSmsProviderDomainService().orElseThrow(() ->
                new MtpRuntimeException(null, HttpStatus.NOT_IMPLEMENTED, MtpCoreError.SERVICE_DEFINITION_NOT_FOUND_FOR_PATH.getProgrammaticErrorCode(), SMS_PROVIDER_PATH));

        // Patch any SMS provider to enabled = false
        ObjectNode payload = JsonUtil.createObjectNode().put(SMS_PROVIDER_ENABLED_ATTR, false);

        // Create the provider type if not exist
        Criteria criteria = Criteria.where(SMS_PROVIDER_SERVICE_PATH_ATTR).is(SMS_PROVIDER_MODEM_SERVICE);
        // Only the first matching modem record is inspected; if several exist, the others are left
        // as they are.
        Optional<JsonNode> optional = QueryResultHelper.findFirst(service, Filter.create(criteria.getCriteriaObject().toString()));
        if (!optional.isPresent()) {
            ObjectNode provider = JsonUtil.createObjectNode().put(SMS_PROVIDER_SERVICE_PATH_ATTR, SMS_PROVIDER_MODEM_SERVICE).put(SMS_PROVIDER_ENABLED_ATTR, true);
            service.create(provider);
        }
        // Patch the provider type if it exists and it is invalid.
        else {
            JsonNode provider = optional.get();
            // asBoolean(false) treats a missing or non-boolean enabled field as false, so such a
            // record is patched to true; a record already true is not written.
            if (!provider.path(SMS_PROVIDER_ENABLED_ATTR).asBoolean(false)) {
                service.patchUpdate(provider.path("_id").asText(), JsonUtil.createObjectNode().put(SMS_PROVIDER_ENABLED_ATTR, true));
            }
        }
        // Patch any other provider type to enabled: false
        criteria = Criteria.where(SMS_PROVIDER_SERVICE_PATH_ATTR).ne(SMS_PROVIDER_MODEM_SERVICE);
        // Runs after the modem record is settled. ne excludes only the modem path, so every other
        // record, enabled or not, is patched with the same payload node.
        service.forEach(Filter.create(criteria.getCriteriaObject().toString()), provider -> service.patchUpdate(provider.path("_id").asText(), payload));

        return null;
    }

    /**
     * Protected, so a subclass can replace how the provider service is resolved.
     */
    protected Optional<DomainService> getSmsProviderDomainService() {
        Optional<DomainService> optional = Optional.ofNullable(smsProviderDomainService);
        if (!optional.isPresent()) {
            optional = Optional.ofNullable(domainServiceFactory.get(SMS_PROVIDER_PATH));
            this.smsProviderDomainService = optional.orElse(null);
        }
        return optional;
    }
}
