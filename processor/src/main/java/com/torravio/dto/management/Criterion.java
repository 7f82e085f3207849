package com.torravio.dto.management;

import java.io.Serializable;

/**
 * A search value of a table, named by the table's alias and the criterion's name.
 */
public class Criterion implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String alias;
    private final String name;
    private Object value;

    public Criterion(String pAlias, String pName, Object pValue)
    {
        this.alias = pAlias;
        this.name = pName;
        this.value = pValue;
    }

    public String getAlias()
    {
        return this.alias;
    }

    public String getName()
    {
        return this.name;
    }

    public Object getValue()
    {
        return this.value;
    }

    public void setValue(Object pValue)
    {
        this.value = pValue;
    }
}
