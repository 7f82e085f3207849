package com.torravio.common.conectivity;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * The one SessionFactory, built from hibernate.cfg.xml and hibernate.properties.
 */
public final class HbSession
{
    private static HbSession instance;

    private final SessionFactory factory;

    private HbSession()
    {
        this.factory = new Configuration().configure().buildSessionFactory();
    }

    public static synchronized HbSession getInstance()
    {
        if (instance == null)
            instance = new HbSession();
        return instance;
    }

    /**
     * A new session that the caller begins, ends and closes.
     */
    public Session getSession()
    {
        return this.factory.openSession();
    }

    /**
     * The session of the current context (hibernate.current_session_context_class): the thread's,
     * or the container's transaction under JTA.
     */
    public Session getCurrentSession()
    {
        return this.factory.getCurrentSession();
    }
}
