package com.torravio.processor.query;

import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioCommitableException;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.processor.AbstractProcessor;

/**
 * Test double for the form processor of another part (type FRM): it writes a pending
 * authorization for the request's user, then does what control ACTION asks.
 */
public class FormProcessor extends AbstractProcessor
{
    @Override
    public Detail execute(Detail pDetail)
    {
        Helper.createSQLQuery("insert into TAUTORIZACIONFLUJO (CUSUARIO_AUTORIZA) values (:user)")
                .setString("user", pDetail.getUser()).executeUpdate();
        pDetail.findFieldByNameCreate("TOUCHED").setValue("1");
        String action = pDetail.findFieldByNameCreate("ACTION").getStringValue();
        if ("ERROR".equals(action))
            throw new TorravioException("TST001", "FALLO {0}", pDetail.getUser());
        if ("COMMIT".equals(action))
            throw new TorravioCommitableException("TST002", "FALLO CONFIRMADO");
        if ("SIMULACION".equals(action))
            throw new TorravioException("SIMULACION", "SIMULADO");
        if ("ZERO".equals(action))
            pDetail.setResponse(new GeneralResponse("0"));
        return pDetail;
    }
}
