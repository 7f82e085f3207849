/*
 * Single entry point that each request type's processor implements, taking and returning the
 * request.
 */
package com.torravio.processor;

import com.torravio.dto.GeneralRequest;

public interface Processor
{
    public GeneralRequest process(GeneralRequest pRequest) throws Exception;
}
