package com.torravio.common;

import java.io.Serializable;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.engine.SessionFactoryImplementor;

/**
 * The Hibernate session of the current thread and the operations the processors run on it.
 */
public final class Helper
{
    private static final ThreadLocal<Session> SESSION = new ThreadLocal<Session>();

    private Helper()
    {
    }

    public static void setSession(Session pSession)
    {
        SESSION.set(pSession);
    }

    public static Session getSession()
    {
        return SESSION.get();
    }

    public static void beginTransaction()
    {
        getSession().beginTransaction();
    }

    public static void commitTransaction()
    {
        getSession().getTransaction().commit();
    }

    public static void rollbackTransaction()
    {
        getSession().getTransaction().rollback();
    }

    public static void flushTransaction()
    {
        getSession().flush();
    }

    public static void closeSession()
    {
        Session session = SESSION.get();
        SESSION.remove();
        if (session != null && session.isOpen())
            session.close();
    }

    public static void saveOrUpdate(Object pBean)
    {
        getSession().saveOrUpdate(pBean);
    }

    /**
     * The bean stored under this key, or null.
     */
    public static Object getBean(Class<?> pType, Serializable pKey)
    {
        return getSession().get(pType, pKey);
    }

    public static SQLQuery createSQLQuery(String pSql)
    {
        return getSession().createSQLQuery(pSql);
    }

    /**
     * The next value of a database sequence, read as the configured dialect asks for it.
     */
    public static Long nextLongValue(String pSequence)
    {
        String sql = ((SessionFactoryImplementor) getSession().getSessionFactory()).getDialect().getSequenceNextValString(pSequence);
        return ((Number) createSQLQuery(sql).uniqueResult()).longValue();
    }
}
