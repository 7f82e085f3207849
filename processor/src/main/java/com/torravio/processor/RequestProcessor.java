/*
 * Runs one request inside a database session. Without a SessionContext it opens its own session
 * and transaction, then commits and closes them; with one it joins the current session and leaves
 * the commit to the container. After an optional security filter, it resolves the request type to
 * a Processor, runs it, calls VoucherValidator and fills in a success response. Any Throwable
 * becomes an error response after a rollback, except when a TorravioCommitableException keeps the
 * work, or when a "SIMULACION" TorravioException is reported as success.
 */
package com.torravio.processor;

import com.torravio.common.Helper;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.RequestData;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioCommitableException;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.CommonHelper;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.processor.helper.VoucherValidator;
import com.torravio.security.utils.Filter;

import javax.ejb.SessionContext;

public class RequestProcessor
{
    private Detail detail;
    private HbSession hb;
    private SessionContext context = null;

    /**
     * Publishes the detail through RequestData.setSession at construction, before process runs.
     */
    public RequestProcessor(SessionContext pContext, Detail pDetail)
    {
        this.context = pContext;
        this.detail = pDetail;
        RequestData.setSession(this.detail);

    }

    public Detail process()
    {
        try
        {
            // A null context means there is no container transaction, so this class owns begin,
            // commit, rollback and close; otherwise Helper is bound to the container's current
            // session.
            if(this.context==null)
            {
                this.beginTransaction();
            }
            else
            {
            	this.hb = HbSession.getInstance();
                Helper.setSession(this.hb.getCurrentSession());
            }

            if(CommonHelper.isSecurityFilterActive("core"))
               this.detail = Filter.execute(this.detail);
                        
            
            this.detail = (Detail) callProcesor();
            
            VoucherValidator vv = new VoucherValidator();
            
            vv.validate();

            // BATCH and LOTE types are not committed here, even when the transaction is
            // self-managed. For other types the commit happens before the response is completed,
            // so a commit failure lands in the catch block and is rolled back.
            if(this.context==null && this.detail.getType().compareTo(RequestTypes.BATCH.getType())!=0 && this.detail.getType().compareTo(RequestTypes.LOTE.getType())!=0)
                    Helper.commitTransaction();
            
            // A missing response becomes a code-"0" success. A "0" response with an empty message
            // gets the default text, and non-zero responses pass unchanged.
            if(this.detail.getResponse() == null)
                this.detail.setResponse(this.getOk());
            else if(this.detail.getResponse().getCode().compareTo("0") == 0 &&
            		(this.detail.getResponse().getUserMessage() == null || this.detail.getResponse().getUserMessage().equals("")))
                this.detail.getResponse().setUserMessage("TRANSACCION REALIZADA CORRECTAMENTE");
        }
        catch (Throwable e)
        {
            try
            {
                Throwable exc = e.getCause();
                boolean rollbak = true;
                // A TorravioCommitableException, thrown directly or as the cause, keeps the work:
                // it is committed locally, or the container transaction is not marked
                // rollback-only.
                if(e instanceof TorravioCommitableException || exc instanceof TorravioCommitableException)
                    rollbak = false;
                if(this.context==null)
                {
                    if (rollbak)
                    {
                    	Helper.rollbackTransaction();
                    }
                    else
                    {
                    	Helper.commitTransaction();
                    }
                }
                else
                {
                    if (rollbak)
                        this.context.setRollbackOnly();
                }

            }
            catch (Exception ex1)
            {
            }


            boolean eval= true;
            
            // A TorravioException with code "SIMULACION" is a dry run: the rollback decision above
            // still applies, but the caller receives a success response instead of an error.
            if((e instanceof TorravioException) && (((TorravioException)e).getCode().compareTo("SIMULACION")==0))
            	eval = false;
            
            if (eval)
            {
                // The error text language falls back to "es" when the detail or its language is
                // null.
                ExceptionHandler eh = new ExceptionHandler(e, this.detail!=null && this.detail.getLanguage()!=null?this.detail.getLanguage():"es");
                GeneralResponse resp = eh.manage();
                this.detail.setResponse(resp);
            }
            else
            {
            	this.detail.setResponse(this.getOk());
            	this.detail.getResponse().setUserMessage("TRANSACCION REALIZADA CORRECTAMENTE");
            }
        }
        finally
        {
            // The session is closed only when this class opened it; a container-managed session is
            // left open.
            if(this.context==null)
                Helper.closeSession();
        }

        return this.detail;
    }

    private void beginTransaction() throws Exception
    {
    	this.hb = HbSession.getInstance();
        Helper.setSession(this.hb.getSession());
        Helper.beginTransaction();
    }


    /**
     * Reuses the existing response when there is one and sets the default message only on code
     * "0", so a non-zero response keeps its own message; with no response, a new "0" response is
     * created and given the message.
     */
    private GeneralResponse getOk()
    {
        GeneralResponse gr = this.detail.getResponse();
        if (this.detail.getResponse()==null)
        {
            gr = new GeneralResponse("0");
        }

        if (gr.getCode().compareTo("0")==0)
        {
            gr.setUserMessage("TRANSACCION REALIZADA CORRECTAMENTE");
        }

        return gr;
    }

    /**
     * The type is required (GEN032) and must match a RequestTypes code (GEN027); for example,
     * "CON" selects QueryProcessor. A missing message id is generated for the channel before a
     * freshly created processor runs, and the result is cast back to Detail by process.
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

}
