package com.torravio.hb.persistence.acco.view;

import java.math.BigDecimal;

/**
 * A signatory of an account (table TCUENTAFIRMANTES) with the status, category and maximum amount
 * of the signature.
 */
public class Tsignatoryaccount
{
    private TsignatoryaccountKey pk;
    private Long cimagen;
    private Integer numerofirma;
    private String estatusfirma;
    private String categoriafirma;
    private BigDecimal montomaximo;

    public String getEstatusfirma()
    {
        return this.estatusfirma;
    }

    public String getCategoriafirma()
    {
        return this.categoriafirma;
    }

    public BigDecimal getMontomaximo()
    {
        return this.montomaximo;
    }
}
