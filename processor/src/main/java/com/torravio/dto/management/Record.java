/*
 * Keeps a row's fields in insertion order and finds them by name, or by alias and name, with a
 * linear scan that returns the first match. Two lookups add a field when none matches: one creates
 * an empty field, the other stores the caller's example.
 */
package com.torravio.dto.management;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A numbered row of a table.
 */
public class Record implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final Integer number;
    /**
     * Returned live by getFields, so callers change it directly; duplicate names are allowed and
     * only the first is ever found.
     */
    private final List<Field> fields = new ArrayList<Field>();

    public Record(Integer pNumber)
    {
        this.number = pNumber;
    }

    public Integer getNumber()
    {
        return this.number;
    }

    public List<Field> getFields()
    {
        return this.fields;
    }

    public void addField(Field pField)
    {
        this.fields.add(pField);
    }

    public Field findFieldByName(String pName)
    {
        for (Field field : this.fields)
            if (field.getName().equals(pName))
                return field;
        return null;
    }

    public Field findFieldByNameCreate(String pName)
    {
        Field field = this.findFieldByName(pName);
        if (field == null)
        {
            // The new field has a null alias, so findFieldByAlias never returns it.
            field = new Field(null, pName, null);
            this.fields.add(field);
        }
        return field;
    }

    public Field findFieldByAlias(String pAlias, String pName)
    {
        for (Field field : this.fields)
            if (field.getName().equals(pName) && pAlias != null && pAlias.equals(field.getAlias()))
                return field;
        return null;
    }

    /**
     * The field with the example's alias and name; the example itself is added when absent.
     */
    public Field findFieldByExample(Field pExample)
    {
        Field field = this.findFieldByAlias(pExample.getAlias(), pExample.getName());
        if (field == null)
        {
            field = pExample;
            this.fields.add(field);
        }
        return field;
    }
}
