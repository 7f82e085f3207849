package com.torravio.processor;

import com.torravio.dto.GeneralRequest;
import com.torravio.dto.management.Detail;

/**
 * A processor that works on the request as a Detail.
 */
public abstract class AbstractProcessor implements Processor
{
    public abstract Detail execute(Detail pDetail) throws Exception;

    public GeneralRequest process(GeneralRequest pRequest) throws Exception
    {
        return this.execute((Detail) pRequest);
    }
}
