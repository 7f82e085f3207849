/*
 * Composite key of Tbranchoffice: the company's person code, the office and the branch, taken by
 * the three-argument constructor in that order; the no-argument constructor leaves all of them
 * null.
 */
package com.torravio.hb.persistence.loc;

import java.io.Serializable;

public class TbranchofficeKey implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private Integer coficina;
    private Integer csucursal;

    public TbranchofficeKey()
    {
    }

    public TbranchofficeKey(Integer pCpersona_compania, Integer pCoficina, Integer pCsucursal)
    {
        this.cpersona_compania = pCpersona_compania;
        this.coficina = pCoficina;
        this.csucursal = pCsucursal;
    }
}
