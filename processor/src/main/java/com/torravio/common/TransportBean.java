package com.torravio.common;

import java.io.Serializable;

/**
 * A persistent bean that travels in a request's records.
 */
public interface TransportBean extends Serializable
{
    /**
     * A new bean whose key object is already made.
     */
    Object createInstance() throws Exception;

    /**
     * The key; one that extends AbstractExpire is filled from a record and loaded from the
     * database.
     */
    Serializable getPk();
}
