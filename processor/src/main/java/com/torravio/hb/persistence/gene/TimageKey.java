/*
 * Key of Timage: the image code, plus the expiry timestamp that AbstractExpire keeps and setFhasta
 * sets. PK_CIMAGEN is the same column name as CIMAGEN.
 */
package com.torravio.hb.persistence.gene;

import com.torravio.common.hb.AbstractExpire;

import java.sql.Timestamp;

public class TimageKey extends AbstractExpire
{
    private static final long serialVersionUID = 1L;

    public static final String CIMAGEN = "CIMAGEN";
    public static final String PK_CIMAGEN = CIMAGEN;

    private Long cimagen;

    public TimageKey()
    {
    }

    public TimageKey(Long pCimagen, Timestamp pFhasta)
    {
        this.cimagen = pCimagen;
        this.setFhasta(pFhasta);
    }

    public Long getCimagen()
    {
        return this.cimagen;
    }

    public void setCimagen(Long pCimagen)
    {
        this.cimagen = pCimagen;
    }
}
