package com.torravio.common.exception;

import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.GeneralResponse;

/**
 * Turns an error into a response: the code and message of a TorravioException, thrown or as the
 * cause, or the generic code for any other error.
 */
public class ExceptionHandler
{
    public static final String GENERIC_CODE = "GEN999";

    private final Throwable error;

    /**
     * Messages are answered in the language they were raised in.
     */
    public ExceptionHandler(Throwable pError, String pLanguage)
    {
        this.error = pError;
    }

    public GeneralResponse manage()
    {
        TorravioLogger.getLogger().error(this.error.getMessage(), this.error);
        Throwable known = this.error instanceof TorravioException ? this.error : this.error.getCause();
        GeneralResponse response;
        if (known instanceof TorravioException)
        {
            response = new GeneralResponse(((TorravioException) known).getCode());
            response.setUserMessage(known.getMessage());
        }
        else
        {
            response = new GeneralResponse(GENERIC_CODE);
            response.setUserMessage(String.valueOf(this.error));
        }
        return response;
    }
}
