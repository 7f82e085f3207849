package com.torravio.common;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang.StringUtils;

/**
 * Numbers the requests that arrive without a message id: channel, time and a counter.
 */
public final class MessageIdGenerator
{
    private static final MessageIdGenerator INSTANCE = new MessageIdGenerator();

    private final AtomicLong counter = new AtomicLong();

    private MessageIdGenerator()
    {
    }

    public static MessageIdGenerator getInstance()
    {
        return INSTANCE;
    }

    public String generateId(String pChannel)
    {
        return StringUtils.defaultString(pChannel) + System.currentTimeMillis() + "-" + this.counter.incrementAndGet();
    }
}
