package com.torravio.hb.persistence.gene;

/**
 * An image code issued from sequence SIMAGEN (table TIMAGENESID).
 */
public class Timageid
{
    private Long pk;

    public Timageid()
    {
    }

    public Timageid(Long pPk)
    {
        this.pk = pPk;
    }

    public Long getPk()
    {
        return this.pk;
    }
}
