package com.torravio.common;

import org.apache.commons.beanutils.ConvertUtils;

public final class BeanManager
{
    private BeanManager()
    {
    }

    /**
     * The value converted to the type by the registered converters; null stays null.
     */
    public static Object convertObject(Object pValue, Class<?> pType)
    {
        if (pValue == null || pType.isInstance(pValue))
            return pValue;
        return ConvertUtils.convert(pValue, pType);
    }
}
