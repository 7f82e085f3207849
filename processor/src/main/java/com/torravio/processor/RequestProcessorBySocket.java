/*
 * Handles one request while keeping a deep copy of the incoming Detail taken at construction.
 * Before dispatch it stamps the accounting date, a timestamp and the user's pending-authorization
 * count, clears old image values, and may stop at the security filter. It then resolves the type
 * to a Processor, validates vouchers and fills in a success response. Transactions are not begun
 * or committed here. On failure the current transaction is rolled back and restarted unless the
 * exception is commitable, and for channels other than WEB or W3 the reply is built on the
 * untouched copy.
 */
package com.torravio.processor;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.RequestData;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioCommitableException;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.CommonHelper;
import com.torravio.common.helper.SqlHelper;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.helper.VoucherValidator;
import com.torravio.security.utils.Filter;
import com.torravio.util.Clonador;

import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.type.IntegerType;

public class RequestProcessorBySocket
{
    public static final Logger LOGGER = TorravioLogger.getLogger();
    private Detail detail;
    private Detail origin;

    /**
     * The clone is taken before anything alters the detail, so it holds the request as received;
     * both the detail and the clone are published through RequestData.
     */
    public RequestProcessorBySocket(Detail pDetail)
    {
        this.detail = pDetail;
        this.origin = (Detail) Clonador.clonar(this.detail);
        RequestData.setSession(this.detail);
        RequestData.setOrigin(this.origin);
    }

    /**
     * Same dispatch as the other processors: the type is required (GEN032), must match a
     * RequestTypes code (GEN027), and a message id is generated from the channel when absent.
     */
    private GeneralRequest callProcesor() throws Exception
    {
        String type = this.detail.getType();
        if (type==null)
        {
            throw new TorravioException("GEN032", "TIPO DE MENSAJE REQUERIDO", new Object[]{});
        }
        RequestTypes requestTypes = RequestTypes.getRequestTypes(type);

        if (requestTypes==null)
        {
            throw new TorravioException("GEN027", "TIPO DE MENSAJE NO SOPORTADO {0}", new Object[]{type});
        }

        if(this.detail.getMessageid()==null)
        {
            String messagenumber = MessageIdGenerator.getInstance().generateId(this.detail.getChannel());
            this.detail.setMessageid(messagenumber);
        }

        Processor processor = requestTypes.getCommandProcessor();
        return processor.process(this.detail);
    }

    /**
     * Order matters here. setDetail may swap in the original copy first, so the error response is
     * attached to whichever detail is returned. A failure while building the response is only
     * logged, and the detail keeps whatever response it had.
     */
    private void exceptionHandler(Throwable e)
    {
        setDetail();
        LOGGER.warn("Se responderá con el mensaje original");
        manageCommitableException(e);
        try
        {
            boolean eval = true;
            if((e instanceof TorravioException) && (((TorravioException) e).getCode().compareTo("SIMULACION")==0))
            {
                eval = false;
            }
            if (eval)
            {
                ExceptionHandler eh = new ExceptionHandler(e, this.detail!=null&&this.detail.getLanguage()!=null?this.detail.getLanguage():"es");
                GeneralResponse resp = eh.manage();
                this.detail.setResponse(resp);
            }
            else
            {
                this.detail.setResponse(this.getOk());
                this.detail.getResponse().setUserMessage(this.getOKMessage());
            }
        }
        catch (Exception e1)
        {
            LOGGER.error(e);
            LOGGER.error(e1);
        }
    }

    /**
     * The _REAL_CHANNEL field is created if absent. A null value, "WEB" or "W3" keeps the
     * processed detail; any other channel reverts to the clone taken at construction.
     */
    private void setDetail()
    {
        String channel = this.detail.findFieldByNameCreate("_REAL_CHANNEL").getStringValue();
        if (this.origin!=null &&
                channel!=null &&
                channel.compareTo("WEB")!=0 &&
                channel.compareTo("W3")!=0)
        {
            this.detail = this.origin;
        }
    }

    private GeneralResponse getOk()
    {
        GeneralResponse gr = this.detail.getResponse();
        if (this.detail.getResponse()==null)
        {
            gr = new GeneralResponse("0");
        }

        if (gr.getCode().compareTo("0")==0)
        {
            gr.setUserMessage(this.getOKMessage());
        }
        return gr;
    }

    /**
     * Looks up key "M0" in the "messages" bundle for the request language; for example, language
     * "EN" uses locale "en". A missing bundle or key, or a null language, falls back to the
     * Spanish default.
     */
    private String getOKMessage()
    {
        try
        {
            ResourceBundle res = ResourceBundle.getBundle("messages", new Locale(this.detail.getLanguage().toLowerCase()));
            return res.getString("M0");
        }
        catch (Exception e)
        {
            return "TRANSACCION REALIZADA CORRECTAMENTE";
        }
    }


    /**
     * A rollback followed by a new transaction leaves a live transaction for later work. A
     * commitable exception, thrown directly or as the cause, leaves the transaction untouched, and
     * failures here are swallowed.
     */
    private void manageCommitableException(Throwable e)
    {
        try
        {
            Throwable exc = e.getCause();

            if(!(e instanceof TorravioCommitableException) && !(exc instanceof TorravioCommitableException))
            {
                Helper.rollbackTransaction();
                Helper.beginTransaction();
            }
        }
        catch (Exception e1)
        {}
    }

    /**
     * Clears the old value of IMAGEN in every record of each TIMAGENES table, creating the field
     * where absent; other tables are untouched.
     */
    private void manageImages() throws Exception
    {
        for(Table tab:this.detail.getTables())
        {
            if (tab.getName().compareTo("TIMAGENES")==0)
                for(Record r:tab.getRecords())
                    r.findFieldByNameCreate("IMAGEN").setOldValue(null);
        }

    }

    public Detail process()
    {
        try
        {
            // Any incoming response is dropped, so the filter check and the final fill-in see only
            // responses produced during this call.
            this.detail.setResponse(null);
            try
            {
                // A failed accounting-date lookup is ignored, and the detail keeps whatever date
                // it already had.
                SqlHelper sqlHelper = SqlHelper.getInstance();
                this.detail.setAccountingDate(sqlHelper.getAccountingdate(this.detail.getCompany(),this.detail.getOriginBranch()).getFcontable());
            }
            catch (Exception e){}

            this.detail.findFieldByNameCreate("_DATE_TIME").setValue(ApplicationDates.getDefaultExpiryTimestamp());

            this.managePendingAuth(detail);

            LOGGER.debug(this.detail.getResponse());
            
            this.manageImages();
                        
            // A response set by the filter ends processing early; that detail is returned as is,
            // without the success fill-in.
            if (CommonHelper.isSecurityFilterActive("core")) 
            {
                this.detail = Filter.execute(this.detail);
                if (this.detail.getResponse()!=null)
                {
                    return this.detail;
                }
            }
            LOGGER.debug(this.detail.getResponse());
            LOGGER.info("Pasa el Filtro de Seguridad");

			this.detail = (Detail) this.callProcesor();
            this.detail.findFieldByNameCreate("__BPM_CALL_").setValue(null);
            VoucherValidator vv = new VoucherValidator();
            vv.validate();

            // Same fill-in rules as the other processors, but the success text comes from
            // getOKMessage in the request language.
            if (this.detail.getResponse()==null)
            {
                this.detail.setResponse(this.getOk());
            }
            else if (this.detail.getResponse().getCode().compareTo("0")==0 &&
                    (this.detail.getResponse().getUserMessage()==null || this.detail.getResponse().getUserMessage().equals("")))
            {
                this.detail.getResponse().setUserMessage(this.getOKMessage());
            }

        }
        catch (Throwable e)
        {
            this.exceptionHandler(e);
        }
        return this.detail;
    }

    /**
     * Counts TAUTORIZACIONFLUJO rows with a null ESTATUS whose authorizing user is the request's
     * user, and stores the integer in _BPM_PENDING. A failure here aborts process through
     * exceptionHandler.
     */
    private void managePendingAuth(Detail pDetail) throws Exception
    {
        String sql="select count(*) c from TAUTORIZACIONFLUJO f where f.ESTATUS is null and f.CUSUARIO_AUTORIZA=:user";
        SQLQuery q=Helper.createSQLQuery(sql);
        q.setString("user",pDetail.getUser());
        q.addScalar("c",new IntegerType());
        pDetail.findFieldByNameCreate("_BPM_PENDING").setValue(q.uniqueResult());

    }

}
