package com.torravio.dto;

import java.io.Serializable;

/**
 * Code "0" means success; any other code is an error whose text is in userMessage.
 */
public class GeneralResponse implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String code;
    private String userMessage;

    public GeneralResponse(String pCode)
    {
        this.code = pCode;
    }

    public String getCode()
    {
        return this.code;
    }

    public String getUserMessage()
    {
        return this.userMessage;
    }

    public void setUserMessage(String pUserMessage)
    {
        this.userMessage = pUserMessage;
    }
}
