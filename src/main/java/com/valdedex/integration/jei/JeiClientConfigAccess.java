/*
 * Looks up JEI's client config by reflection, so it works whether Internal exposes
 * getClientConfigs or getJeiClientConfigs.
 */
package com.valdedex.integration.jei;

import java.lang.reflect.Method;

import mezz.jei.common.Internal;
import mezz.jei.common.config.IClientConfig;

/**
 * Reads JEI's client config through either accessor name that {@link Internal} may expose.
 */
final class JeiClientConfigAccess {
    private JeiClientConfigAccess() {
    }

    static IClientConfig getClientConfig() {
        try {
            Method provider;
            try {
                provider = Internal.class.getMethod("getClientConfigs");
            } catch (NoSuchMethodException oldLayout) {
                provider = Internal.class.getMethod("getJeiClientConfigs");
            }
            var configs = provider.invoke(null);
            // getClientConfig is looked up on the declared return type of whichever provider was
            // found, so both layouts only need a method of that name. Any reflective failure
            // becomes an IllegalStateException.
            return (IClientConfig) provider.getReturnType().getMethod("getClientConfig").invoke(configs);
        } catch (ReflectiveOperationException crashed) {
            throw new IllegalStateException("Could not access JEI's client config", crashed);
        }
    }
}
