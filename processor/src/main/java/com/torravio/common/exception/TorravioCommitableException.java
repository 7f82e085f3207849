package com.torravio.common.exception;

/**
 * An error that answers the request as failed but keeps the work done before it.
 */
public class TorravioCommitableException extends TorravioException
{
    private static final long serialVersionUID = 1L;

    public TorravioCommitableException(String pCode, String pMessage, Object... pParameters)
    {
        super(pCode, pMessage, pParameters);
    }
}
