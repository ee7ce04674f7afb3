/*
 * Spring configuration for the SMS plugin. It scans the whole com.valtarex.taf.plugin.sms package
 * for components and declares four beans under fixed names. The two handlers are built directly
 * with the injected DomainServiceFactory, which their constructors require to be non-null. The two
 * actions are plain instances.
 */
package com.valtarex.taf.plugin.sms.config;

import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.taf.plugin.sms.actions.OperationSystemAction;
import com.valtarex.taf.plugin.sms.actions.SerialPortsAction;
import com.valtarex.taf.plugin.sms.handlers.ProviderRegistrationHandler;
import com.valtarex.taf.plugin.sms.handlers.SmsModemConfigurationHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan("com.valtarex.taf.plugin.sms")
public class PluginConfiguration {

    /**
     * The handler resolves its domain service lazily, so building it here needs only the factory,
     * not an already registered provider service.
     */
    @Bean(name = "providerRegistrationHandler")
    @Autowired
    public ProviderRegistrationHandler providerRegistrationHandler(DomainServiceFactory domainServiceFactory) {
        return new ProviderRegistrationHandler(domainServiceFactory);
    }

    @Bean(name = "smsModemConfigurationHandler")
    @Autowired
    public SmsModemConfigurationHandler smsModemConfigurationHandler(DomainServiceFactory domainServiceFactory) {
        return new SmsModemConfigurationHandler(domainServiceFactory);
    }

    @Bean(name = "getserialportsAction")
    public SerialPortsAction getserialportsAction() {
        return new SerialPortsAction();
    }

    @Bean(name = "getOperationSystemAction")
    public OperationSystemAction getOperationSystem(){
        return new OperationSystemAction();
    }
}
