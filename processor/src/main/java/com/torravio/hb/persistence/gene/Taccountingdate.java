package com.torravio.hb.persistence.gene;

import java.sql.Date;

/**
 * The accounting date of a company's branch (table TFECHACONTABLE).
 */
public class Taccountingdate
{
    private TaccountingdateKey pk;
    private Date fcontable;

    public Date getFcontable()
    {
        return this.fcontable;
    }
}
