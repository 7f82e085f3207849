package com.torravio.common;

import com.torravio.dto.management.Detail;

/**
 * The request the current thread is processing, and that request as it was received.
 */
public final class RequestData
{
    private static final ThreadLocal<Detail> SESSION = new ThreadLocal<Detail>();
    private static final ThreadLocal<Detail> ORIGIN = new ThreadLocal<Detail>();

    private RequestData()
    {
    }

    public static void setSession(Detail pDetail)
    {
        SESSION.set(pDetail);
    }

    public static void setOrigin(Detail pDetail)
    {
        ORIGIN.set(pDetail);
    }
}
