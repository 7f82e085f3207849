package com.torravio.common.properties;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Reads the settings file &lt;name&gt;.properties from the classpath; values may name system
 * properties as ${sys:key}.
 */
public class PropertiesHandler
{
    private final Configuration config;

    public PropertiesHandler(String pName) throws ConfigurationException
    {
        this.config = getConfig(pName);
    }

    public String getStringValue(String pKey)
    {
        return this.config.getString(pKey);
    }

    public static Configuration getConfig(String pName) throws ConfigurationException
    {
        return new PropertiesConfiguration(pName + ".properties");
    }
}
