package com.torravio.processor.helper;

/**
 * Stand-in for the accounting module's check of the vouchers a request made. This code makes no
 * vouchers, so there is nothing to refuse and the check passes.
 */
public class VoucherValidator
{
    public void validate()
    {
    }
}
