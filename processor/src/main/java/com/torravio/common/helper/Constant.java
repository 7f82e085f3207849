/*
 * Shared constants; BD_ZERO is the BigDecimal value zero.
 */
package com.torravio.common.helper;

import java.math.BigDecimal;

public final class Constant
{
    public static final BigDecimal BD_ZERO = BigDecimal.ZERO;

    private Constant()
    {
    }
}
