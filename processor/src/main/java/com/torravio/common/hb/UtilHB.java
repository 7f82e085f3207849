/*
 * Runs one HQL sentence on the thread's Hibernate session with named, typed parameters and an
 * optional page. Callers set the sentence, parameters and paging, then call getObject or getList,
 * each of which builds a fresh Query, so the same instance can run again.
 */
package com.torravio.common.hb;

import com.torravio.common.Helper;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.type.Type;

/**
 * An HQL sentence with named parameters and an optional page, run on the thread's session.
 */
public class UtilHB
{
    private String sentence;
    /**
     * Keyed by parameter name in insertion order; setting a name again replaces its value and
     * type.
     */
    private final Map<String, Object[]> parameters = new LinkedHashMap<String, Object[]>();
    /**
     * Null means no paging, so every row is returned.
     */
    private Integer recordperpage;
    private int page = 1;

    public void setSentence(String pSentence)
    {
        this.sentence = pSentence;
    }

    public void setInteger(String pName, Integer pValue)
    {
        this.parameters.put(pName, new Object[] {pValue, Hibernate.INTEGER});
    }

    public void setString(String pName, String pValue)
    {
        this.parameters.put(pName, new Object[] {pValue, Hibernate.STRING});
    }

    public void setLong(String pName, Long pValue)
    {
        this.parameters.put(pName, new Object[] {pValue, Hibernate.LONG});
    }

    public void setTimestamp(String pName, Timestamp pValue)
    {
        this.parameters.put(pName, new Object[] {pValue, Hibernate.TIMESTAMP});
    }

    public void setRecordperpage(int pRecordperpage)
    {
        this.recordperpage = pRecordperpage;
    }

    /**
     * The page to read, counted from 1.
     */
    public void setPage(int pPage)
    {
        this.page = pPage;
    }

    /**
     * The one result, or null when there is none.
     */
    public Object getObject()
    {
        return this.createQuery().uniqueResult();
    }

    public List<?> getList()
    {
        return this.createQuery().list();
    }

    public Object getObjectByKey(Class<?> pType, Serializable pKey)
    {
        return Helper.getBean(pType, pKey);
    }

    private Query createQuery()
    {
        // Needs a session set on this thread with Helper.setSession beforehand.
        Query query = Helper.getSession().createQuery(this.sentence);
        for (Map.Entry<String, Object[]> parameter : this.parameters.entrySet())
            query.setParameter(parameter.getKey(), parameter.getValue()[0], (Type) parameter.getValue()[1]);
        if (this.recordperpage != null)
        {
            // Pages count from 1, so page 3 at 20 records per page starts at row 40 and reads up
            // to 20 rows.
            query.setFirstResult((this.page - 1) * this.recordperpage);
            query.setMaxResults(this.recordperpage);
        }
        return query;
    }
}
