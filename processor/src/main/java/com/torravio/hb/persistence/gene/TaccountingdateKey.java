/*
 * Composite serializable key of Taccountingdate: the company's person code and the branch. The
 * no-argument constructor leaves both null.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

public class TaccountingdateKey implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private Integer csucursal;

    public TaccountingdateKey()
    {
    }

    public TaccountingdateKey(Integer pCpersona_compania, Integer pCsucursal)
    {
        this.cpersona_compania = pCpersona_compania;
        this.csucursal = pCsucursal;
    }
}
