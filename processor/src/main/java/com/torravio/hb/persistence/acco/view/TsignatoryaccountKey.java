/*
 * Key of Tsignatoryaccount: the account code and the person, on top of AbstractExpire.
 */
package com.torravio.hb.persistence.acco.view;

import com.torravio.common.hb.AbstractExpire;

public class TsignatoryaccountKey extends AbstractExpire
{
    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Integer cpersona;
}
