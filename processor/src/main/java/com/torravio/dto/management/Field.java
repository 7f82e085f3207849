package com.torravio.dto.management;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

/**
 * A named value of a record (alias is its table's alias) or a control of the detail.
 */
public class Field implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String alias;
    private final String name;
    private Object value;
    private Object oldValue;

    public Field(String pAlias, String pName, Object pValue)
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

    public void setOldValue(Object pOldValue)
    {
        this.oldValue = pOldValue;
    }

    public String getStringValue()
    {
        return this.value == null ? null : this.value.toString();
    }

    /**
     * Null for a null or blank value; a Number or a numeric String is converted.
     */
    public Integer getIntegerValue()
    {
        Long number = this.getLongValue();
        return number == null ? null : Integer.valueOf(number.intValue());
    }

    public Long getLongValue()
    {
        if (this.value instanceof Number)
            return ((Number) this.value).longValue();
        String text = this.getStringValue();
        return StringUtils.isBlank(text) ? null : Long.valueOf(text.trim());
    }
}
