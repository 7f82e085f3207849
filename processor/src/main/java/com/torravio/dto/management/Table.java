/*
 * Holds a table's records, criteria and dependencies in lists that grow through the add methods.
 * Records are found by number, and criteria by name or by alias and name, each with a linear scan
 * that returns the first match. clearRecords keeps the rows but blanks their values, so later
 * writes can reuse them by number.
 */
package com.torravio.dto.management;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A table of the request: its records, criteria and the dependencies of other tables on it.
 */
public class Table implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String alias;
    /**
     * Exposed live by getRecords; record numbers are not checked for uniqueness.
     */
    private final List<Record> records = new ArrayList<Record>();
    private final List<Criterion> criteria = new ArrayList<Criterion>();
    private final List<Dependence> dependencies = new ArrayList<Dependence>();
    private boolean special;
    private boolean readonly;

    public Table(String pName, String pAlias)
    {
        this.name = pName;
        this.alias = pAlias;
    }

    public String getName()
    {
        return this.name;
    }

    public String getAlias()
    {
        return this.alias;
    }

    public List<Record> getRecords()
    {
        return this.records;
    }

    public void addRecord(Record pRecord)
    {
        this.records.add(pRecord);
    }

    public Record findRecordByNumber(Integer pNumber)
    {
        // Each stored record needs a non-null number; a null pNumber matches none.
        for (Record record : this.records)
            if (record.getNumber().equals(pNumber))
                return record;
        return null;
    }

    public void removeRecordByNumber(Integer pNumber)
    {
        // When no record matches, null is passed to remove, which leaves the list unchanged as
        // long as it holds no null entry.
        this.records.remove(this.findRecordByNumber(pNumber));
    }

    /**
     * Empties the values of every record; the records and their fields stay, to be refilled by
     * number.
     */
    public void clearRecords()
    {
        // Only the current value is cleared; an old value set through setOldValue stays.
        for (Record record : this.records)
            for (Field field : record.getFields())
                field.setValue(null);
    }

    public List<Dependence> getDependencies()
    {
        return this.dependencies;
    }

    public void addDependence(Dependence pDependence)
    {
        this.dependencies.add(pDependence);
    }

    public void addCriterion(Criterion pCriterion)
    {
        this.criteria.add(pCriterion);
    }

    public Criterion findCriterionByName(String pName)
    {
        for (Criterion criterion : this.criteria)
            if (criterion.getName().equals(pName))
                return criterion;
        return null;
    }

    public Criterion findCriterionByAlias(String pAlias, String pName)
    {
        // As with fields, a null alias matches no criterion.
        for (Criterion criterion : this.criteria)
            if (criterion.getName().equals(pName) && pAlias != null && pAlias.equals(criterion.getAlias()))
                return criterion;
        return null;
    }

    public void setSpecial(boolean pSpecial)
    {
        this.special = pSpecial;
    }

    public void setReadonly(boolean pReadonly)
    {
        this.readonly = pReadonly;
    }
}
