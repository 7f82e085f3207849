package com.torravio.common.hb;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Base of the keys of rows kept by validity: fhasta is the end of the row's validity. Each key
 * part is named by a constant PK_&lt;NAME&gt; and written to a record under the constant
 * &lt;NAME&gt;.
 */
public abstract class AbstractExpire implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final String FHASTA = "FHASTA";
    public static final String PK_FHASTA = FHASTA;

    private Timestamp fhasta;

    public Timestamp getFhasta()
    {
        return this.fhasta;
    }

    public void setFhasta(Timestamp pFhasta)
    {
        this.fhasta = pFhasta;
    }
}
