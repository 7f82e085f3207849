package com.torravio.processor;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;

import org.hibernate.Session;

/**
 * Builds the requests of the tests and reads what they left in the database.
 */
final class Requests
{
    private Requests()
    {
    }

    static Detail form(String pUser, String pAction)
    {
        Detail detail = new Detail();
        detail.setType("FRM");
        detail.setUser(pUser);
        detail.setCompany(1);
        detail.setOriginBranch(1);
        detail.setLanguage("es");
        detail.addField(new Field(null, "ACTION", pAction));
        return detail;
    }

    /**
     * The pending authorizations of a user, counted in a session of its own.
     */
    static int pending(String pUser)
    {
        Session session = HbSession.getInstance().getSession();
        try
        {
            return pending(session, pUser);
        }
        finally
        {
            session.close();
        }
    }

    /**
     * The pending authorizations of a user, as the given session sees them.
     */
    static int pending(Session pSession, String pUser)
    {
        return ((Number) pSession.createSQLQuery("select count(*) from TAUTORIZACIONFLUJO where CUSUARIO_AUTORIZA = :user")
                .setString("user", pUser).uniqueResult()).intValue();
    }

    static void open()
    {
        Helper.setSession(HbSession.getInstance().getSession());
        Helper.beginTransaction();
    }

    static void close()
    {
        Helper.rollbackTransaction();
        Helper.closeSession();
    }
}
