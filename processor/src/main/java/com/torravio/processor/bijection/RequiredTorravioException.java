/*
 * Thrown when a detail has no matching table, record, field, criterion or control; while a bean is
 * filled, fields whose @In is not required catch it and are skipped.
 */
package com.torravio.processor.bijection;

import com.torravio.common.exception.TorravioException;

public class RequiredTorravioException extends TorravioException {

    public RequiredTorravioException(final String pCode, final String pMessage, final Object... pParameters) {
        super(pCode, pMessage, pParameters);
    }

    public RequiredTorravioException(final String pCode,
            final String pMessage,
            final Exception pCause,
            final Object... pParameters) {
        super(pCode, pMessage, pCause, pParameters);
    }

}
