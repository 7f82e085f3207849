package com.torravio.security.utils;

import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;

import org.apache.commons.lang.StringUtils;

/**
 * Stand-in for the security module's request filter, which this code does not hold. It refuses a
 * request that names no user and lets every other request pass unchanged.
 */
public final class Filter
{
    private Filter()
    {
    }

    public static Detail execute(Detail pDetail)
    {
        if (StringUtils.isBlank(pDetail.getUser()))
        {
            GeneralResponse refusal = new GeneralResponse("SEG001");
            refusal.setUserMessage("USUARIO REQUERIDO");
            pDetail.setResponse(refusal);
        }
        return pDetail;
    }
}
