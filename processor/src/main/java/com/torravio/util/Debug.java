/*
 * Passes a message to the shared TorravioLogger at debug level.
 */
package com.torravio.util;

import com.torravio.common.logger.TorravioLogger;

public final class Debug
{
    private Debug()
    {
    }

    public static void debug(String pMessage)
    {
        TorravioLogger.getLogger().debug(pMessage);
    }
}
