package com.torravio.common.exception;

import java.text.MessageFormat;

/**
 * An error with a code for the response; the message is a MessageFormat pattern filled with the
 * parameters.
 */
public class TorravioException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    private final String code;
    private final Object[] parameters;

    public TorravioException(String pCode, String pMessage, Object... pParameters)
    {
        super(pMessage);
        this.code = pCode;
        this.parameters = pParameters;
    }

    public TorravioException(String pCode, String pMessage, Exception pCause, Object... pParameters)
    {
        super(pMessage, pCause);
        this.code = pCode;
        this.parameters = pParameters;
    }

    /**
     * Wraps an unexpected error; it answers with the generic code and the cause's own text.
     */
    public TorravioException(Throwable pCause)
    {
        super(pCause);
        this.code = ExceptionHandler.GENERIC_CODE;
        this.parameters = null;
    }

    public String getCode()
    {
        return this.code;
    }

    @Override
    public String getMessage()
    {
        return this.parameters == null ? super.getMessage() : MessageFormat.format(super.getMessage(), this.parameters);
    }
}
