/*
 * Singleton with keyed lookups run on the thread's Hibernate session; callers must set that
 * session before using it.
 */
package com.torravio.common.helper;

import com.torravio.common.Helper;
import com.torravio.hb.persistence.gene.Taccountingdate;
import com.torravio.hb.persistence.gene.TaccountingdateKey;

public final class SqlHelper
{
    private static final SqlHelper INSTANCE = new SqlHelper();

    private SqlHelper()
    {
    }

    public static SqlHelper getInstance()
    {
        return INSTANCE;
    }

    /**
     * The accounting date row of a company's branch, or null.
     */
    public Taccountingdate getAccountingdate(Integer pCompany, Integer pBranch)
    {
        // The key is company plus branch, and no matching row gives null.
        return (Taccountingdate) Helper.getBean(Taccountingdate.class, new TaccountingdateKey(pCompany, pBranch));
    }
}
