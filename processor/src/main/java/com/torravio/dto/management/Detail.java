package com.torravio.dto.management;

import com.torravio.dto.GeneralRequest;
import com.torravio.dto.GeneralResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * A request with its tables and control fields, and the response once processed.
 */
public class Detail extends GeneralRequest
{
    private static final long serialVersionUID = 1L;

    private GeneralResponse response;
    private final List<Table> tables = new ArrayList<Table>();
    private final Record controls = new Record(null);

    public GeneralResponse getResponse()
    {
        return this.response;
    }

    public void setResponse(GeneralResponse pResponse)
    {
        this.response = pResponse;
    }

    public List<Table> getTables()
    {
        return this.tables;
    }

    public void addTable(Table pTable)
    {
        this.tables.add(pTable);
    }

    public Table findTableByAlias(String pAlias)
    {
        for (Table table : this.tables)
            if (table.getAlias().equals(pAlias))
                return table;
        return null;
    }

    public void addField(Field pField)
    {
        this.controls.addField(pField);
    }

    /**
     * The control field with this name, or null.
     */
    public Field findFieldByName(String pName)
    {
        return this.controls.findFieldByName(pName);
    }

    /**
     * The control field with this name, added with no value when absent.
     */
    public Field findFieldByNameCreate(String pName)
    {
        return this.controls.findFieldByNameCreate(pName);
    }
}
