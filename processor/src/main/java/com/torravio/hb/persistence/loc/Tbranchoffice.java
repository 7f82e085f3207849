package com.torravio.hb.persistence.loc;

/**
 * An office of a company's branch (table TOFICINAS).
 */
public class Tbranchoffice
{
    private TbranchofficeKey pk;
    private String conexionremota;

    /**
     * The address of the remote branch's bridge; null for a branch reached directly.
     */
    public String getConexionremota()
    {
        return this.conexionremota;
    }
}
