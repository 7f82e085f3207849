/*
 * Wraps a subclass's executeCommand in a common guard. A Detail that already carries a response
 * with a code other than "0" is passed through untouched. Otherwise the subclass runs, and any
 * Throwable it raises becomes an error response, built by ExceptionHandler in the request's
 * language.
 */
package com.torravio.processor;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;

import java.io.Serializable;

public abstract class AbstractCommand implements Serializable
{
    private String parameter;

	private static final long serialVersionUID = 1L;

    public abstract Detail executeCommand(Detail pDetail) throws Exception;

    public String getParameter()
    {
        return this.parameter;
    }

    /**
     * This method is final so every command gets the same short-circuit and error capture, and
     * nothing is rethrown to the caller.
     */
    public final Detail processCommand(Detail pDetail)
    {
    	Detail detail = pDetail;
    	
        try
        {
        	// A response that is present with any code other than "0" marks an earlier failure, so
        	// this command is skipped.
        	if(pDetail.getResponse()!=null && pDetail.getResponse().getCode().compareTo("0")!=0)
            	return detail;
            detail = executeCommand(detail);
        }
        catch (Throwable e)
        {
        	TorravioLogger.getLogger().error(this.getClass().getName());
            ExceptionHandler eh = new ExceptionHandler(e, pDetail.getLanguage());
            detail.setResponse(eh.manage());
        }

        return detail;
    }

    public void setParameter(String pParameter)
    {
        this.parameter = pParameter;
    }
}
