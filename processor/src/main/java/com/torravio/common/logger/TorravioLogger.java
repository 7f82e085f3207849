package com.torravio.common.logger;

import org.apache.log4j.Logger;

/**
 * The one log4j logger of the processors, configured by log4j.properties.
 */
public final class TorravioLogger
{
    private TorravioLogger()
    {
    }

    public static Logger getLogger()
    {
        return Logger.getLogger("com.torravio");
    }
}
