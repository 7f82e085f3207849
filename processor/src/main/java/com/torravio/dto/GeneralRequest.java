/*
 * Holds the header of every request: who sends it, from which company, office and branch, through
 * which channel and in which language. Detail extends it with tables, control fields and the
 * response. Getters and setters do no checking, so any field may be null.
 */
package com.torravio.dto;

import java.io.Serializable;
import java.sql.Date;

/**
 * Who sends a request and from where: company, office, branch, user, channel and language.
 */
public class GeneralRequest implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Numbers are boxed so that an unset value stays null rather than zero.
     */
    private Integer company;
    private Integer originOffice;
    private Integer originBranch;
    private String user;
    private String type;
    /**
     * A request that arrives without one can be numbered by MessageIdGenerator from the channel,
     * the time and a counter.
     */
    private String messageid;
    private String channel;
    private String language;
    /**
     * After a scan for a branch served through a tunnel, the tests read back localhost:<port>
     * here.
     */
    private String ipaddress;
    /**
     * A date without a time of day, as java.sql.Date carries it.
     */
    private Date accountingDate;

    public Integer getCompany()
    {
        return this.company;
    }

    public void setCompany(Integer pCompany)
    {
        this.company = pCompany;
    }

    public Integer getOriginOffice()
    {
        return this.originOffice;
    }

    public void setOriginOffice(Integer pOriginOffice)
    {
        this.originOffice = pOriginOffice;
    }

    public Integer getOriginBranch()
    {
        return this.originBranch;
    }

    public void setOriginBranch(Integer pOriginBranch)
    {
        this.originBranch = pOriginBranch;
    }

    public String getUser()
    {
        return this.user;
    }

    public void setUser(String pUser)
    {
        this.user = pUser;
    }

    public String getType()
    {
        return this.type;
    }

    public void setType(String pType)
    {
        this.type = pType;
    }

    public String getMessageid()
    {
        return this.messageid;
    }

    public void setMessageid(String pMessageid)
    {
        this.messageid = pMessageid;
    }

    public String getChannel()
    {
        return this.channel;
    }

    public void setChannel(String pChannel)
    {
        this.channel = pChannel;
    }

    public String getLanguage()
    {
        return this.language;
    }

    public void setLanguage(String pLanguage)
    {
        this.language = pLanguage;
    }

    public String getIpaddress()
    {
        return this.ipaddress;
    }

    public void setIpaddress(String pIpaddress)
    {
        this.ipaddress = pIpaddress;
    }

    public Date getAccountingDate()
    {
        return this.accountingDate;
    }

    public void setAccountingDate(Date pAccountingDate)
    {
        this.accountingDate = pAccountingDate;
    }
}
