package com.torravio.util;

import java.io.Serializable;

import org.apache.commons.lang.SerializationUtils;

public final class Clonador
{
    private Clonador()
    {
    }

    /**
     * A deep copy, made by serializing the object and reading it back.
     */
    public static Object clonar(Serializable pObject)
    {
        return SerializationUtils.clone(pObject);
    }
}
