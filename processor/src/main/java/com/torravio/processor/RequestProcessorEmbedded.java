/*
 * Runs a nested request inside the caller's session and transaction. It flushes pending changes,
 * dispatches the detail to its type's Processor, validates vouchers, fills in a success response
 * and flushes again. It neither commits, rolls back nor catches, so any exception reaches the
 * caller, who decides the transaction's fate.
 */
package com.torravio.processor;

import com.torravio.common.Helper;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.processor.helper.VoucherValidator;

public class RequestProcessorEmbedded
{
    private Detail detail;

    public RequestProcessorEmbedded(Detail pDetail)
    {
        this.detail = pDetail;
        RequestData.setSession(this.detail);

    }


    /**
     * Unlike the other processors, exceptions are not turned into responses here, so a failure
     * skips the second flush and propagates directly.
     */
    public Detail process() throws Exception
    {
        // Actualizo los cambios pendientes antes del sub proceso.
        Helper.flushTransaction();

        this.detail = (Detail) callProcesor();
        this.detail.findFieldByNameCreate("__BPM_CALL_").setValue(null);
        VoucherValidator vv = new VoucherValidator();
        
        vv.validate();

        // A null response becomes a code-"0" success. A "0" response with an empty message gets
        // the default text, and other codes pass unchanged.
        if(this.detail.getResponse() == null)
            this.detail.setResponse(this.getOk());
        else if(this.detail.getResponse().getCode().compareTo("0") == 0 &&
        		(this.detail.getResponse().getUserMessage() == null || this.detail.getResponse().getUserMessage().equals("")))
            this.detail.getResponse().setUserMessage("TRANSACCION REALIZADA CORRECTAMENTE");

        // Actualizo los cambios realizados del sub proceso.
        Helper.flushTransaction();

        return this.detail;
    }

    /**
     * Reuses any existing response and sets the default text only on code "0", leaving a non-zero
     * response's message as it was.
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
     * Throws GEN032 for a null type and GEN027 for an unknown one. A new processor instance is
     * created for each call.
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
