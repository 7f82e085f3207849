package com.torravio.common.helper;

import com.torravio.common.properties.PropertiesHandler;

import org.apache.commons.configuration.ConfigurationException;

public final class CommonHelper
{
    private CommonHelper()
    {
    }

    /**
     * Setting filter.&lt;module&gt; of security.properties; a module without one is not filtered.
     */
    public static boolean isSecurityFilterActive(String pModule) throws ConfigurationException
    {
        return PropertiesHandler.getConfig("security").getBoolean("filter." + pModule, false);
    }
}
