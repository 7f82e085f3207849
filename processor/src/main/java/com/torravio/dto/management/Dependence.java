package com.torravio.dto.management;

import java.io.Serializable;

/**
 * Field "from" of table "fromAlias" takes its value from field "to" of the table that holds this
 * dependence.
 */
public class Dependence implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String fromAlias;
    private final String from;
    private final String to;

    public Dependence(String pFromAlias, String pFrom, String pTo)
    {
        this.fromAlias = pFromAlias;
        this.from = pFrom;
        this.to = pTo;
    }

    public String getFromAlias()
    {
        return this.fromAlias;
    }

    public void setFromAlias(String pFromAlias)
    {
        this.fromAlias = pFromAlias;
    }

    public String getFrom()
    {
        return this.from;
    }

    public String getTo()
    {
        return this.to;
    }
}
