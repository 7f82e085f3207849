package com.torravio.common;

import java.sql.Date;
import java.sql.Timestamp;

import org.hibernate.Hibernate;

/**
 * The dates the processors stamp: the expiry of current rows and the database's own clock.
 */
public final class ApplicationDates
{
    /**
     * The fhasta of every current row.
     */
    public static final Timestamp DEFAULT_EXPIRY_TIMESTAMP = Timestamp.valueOf("2999-12-31 00:00:00");

    private static final ApplicationDates INSTANCE = new ApplicationDates();

    private ApplicationDates()
    {
    }

    public static ApplicationDates getInstance()
    {
        return INSTANCE;
    }

    public static Timestamp getDefaultExpiryTimestamp()
    {
        return DEFAULT_EXPIRY_TIMESTAMP;
    }

    public Date getDataBaseDate()
    {
        return (Date) Helper.createSQLQuery("select CURRENT_DATE d").addScalar("d", Hibernate.DATE).uniqueResult();
    }

    public Timestamp getDataBaseTimestamp()
    {
        return (Timestamp) Helper.createSQLQuery("select LOCALTIMESTAMP t").addScalar("t", Hibernate.TIMESTAMP).uniqueResult();
    }
}
