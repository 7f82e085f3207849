/*
 * Key of Tsignatureperson: the person and the signature sequence, on top of AbstractExpire.
 */
package com.torravio.hb.persistence.person;

import com.torravio.common.hb.AbstractExpire;

public class TsignaturepersonKey extends AbstractExpire
{
    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer spersonafirma;
}
