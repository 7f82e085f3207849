package com.torravio.hb.persistence.person;

/**
 * A signature of a person (table TPERSONAFIRMAS); spersonafirma orders the signatures.
 */
public class Tsignatureperson
{
    private TsignaturepersonKey pk;
    private Long cimagen;
}
