/*
 * Tests RequestProcessor in its three transaction modes: its own transaction when the
 * SessionContext is null, the container's transaction when one is given, and the caller's
 * transaction through RequestProcessorEmbedded. The ACTION a form carries picks the outcome
 * (ERROR, COMMIT, SIMULACION, ZERO). The user name is also the key that Requests.pending counts,
 * so a count taken in a separate session shows what was committed. Further tests cover request
 * type checks, RequestTypes lookups and AbstractCommand.
 */
package com.torravio.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.ejb.SessionContext;

import org.hibernate.Session;
import org.junit.Test;

public class RequestProcessorTest
{
    private static Detail run(String pUser, String pAction)
    {
        // A null SessionContext selects the own-transaction path.
        return new RequestProcessor(null, Requests.form(pUser, pAction)).process();
    }

    @Test
    public void ownTransactionCommitsTheWorkAndAnswersOk()
    {
        Detail detail = run("OWN", null);
        assertEquals("0", detail.getResponse().getCode());
        assertEquals("TRANSACCION REALIZADA CORRECTAMENTE", detail.getResponse().getUserMessage());
        // Counted in a separate session, so the row is there only if the processor committed; a
        // null Helper session afterwards means it also closed its own session.
        assertEquals(1, Requests.pending("OWN"));
        assertNull(Helper.getSession());
    }

    @Test
    public void errorsRollBackUnlessCommitableAndSimulationAnswersOk()
    {
        // ERROR answers TST001 with the user in the message and rolls its row back, leaving a
        // count of 0.
        Detail error = run("FAILING", "ERROR");
        assertEquals("TST001", error.getResponse().getCode());
        assertEquals("FALLO FAILING", error.getResponse().getUserMessage());
        assertEquals(0, Requests.pending("FAILING"));

        // COMMIT answers an error, TST002, yet its row is kept; SIMULACION answers 0 yet keeps
        // nothing.
        assertEquals("TST002", run("COMMITABLE", "COMMIT").getResponse().getCode());
        assertEquals(1, Requests.pending("COMMITABLE"));

        assertEquals("0", run("SIMULATED", "SIMULACION").getResponse().getCode());
        assertEquals(0, Requests.pending("SIMULATED"));

        assertEquals("TRANSACCION REALIZADA CORRECTAMENTE", run("ZERO", "ZERO").getResponse().getUserMessage());
    }

    @Test
    public void missingUnknownAndUnheldTypesAnswerErrors()
    {
        Detail detail = Requests.form("TYPES", null);
        // One detail is reused for all three checks: a missing type gives GEN032, an unknown one
        // GEN027, and CON, known but not handled here, GEN999.
        detail.setType(null);
        assertEquals("GEN032", new RequestProcessor(null, detail).process().getResponse().getCode());
        detail.setType("XYZ");
        assertEquals("GEN027", new RequestProcessor(null, detail).process().getResponse().getCode());
        detail.setType("CON");
        assertEquals("GEN999", new RequestProcessor(null, detail).process().getResponse().getCode());
    }

    @Test
    public void containerTransactionIsJoinedAndMarkedOnlyForNonCommitableErrors()
    {
        final AtomicInteger rollbackOnly = new AtomicInteger();
        // The proxy counts setRollbackOnly calls and returns null for any other method.
        SessionContext context = (SessionContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SessionContext.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setRollbackOnly"))
                        rollbackOnly.incrementAndGet();
                    return null;
                });
        Session current = HbSession.getInstance().getCurrentSession();
        // The transaction is begun before processing so the processor has one to join; the next
        // assertion expects Helper's session to hold that same transaction.
        current.beginTransaction();

        assertEquals("0", new RequestProcessor(context, Requests.form("CONTAINER", null)).process().getResponse().getCode());
        assertSame(current.getTransaction(), Helper.getSession().getTransaction());
        // Read through the current session, because the work is not committed yet.
        assertEquals(1, Requests.pending(current, "CONTAINER"));
        assertEquals(0, rollbackOnly.get());
        new RequestProcessor(context, Requests.form("CONTAINER", "COMMIT")).process();
        assertEquals(0, rollbackOnly.get());
        assertEquals("TST001", new RequestProcessor(context, Requests.form("CONTAINER", "ERROR")).process().getResponse().getCode());
        // Only ERROR marks the transaction; the error from COMMIT left the count at 0.
        assertEquals(1, rollbackOnly.get());

        // Rolling back the shared transaction removes the CONTAINER rows, which a separate session
        // then confirms.
        current.getTransaction().rollback();
        assertEquals(0, Requests.pending("CONTAINER"));
    }

    @Test
    public void embeddedRunsInTheCallersTransactionAndPassesErrorsOn() throws Exception
    {
        Requests.open();
        try
        {
            Detail detail = new RequestProcessorEmbedded(Requests.form("EMBEDDED", null)).process();
            assertEquals("TRANSACCION REALIZADA CORRECTAMENTE", detail.getResponse().getUserMessage());
            // Embedded processing throws the error instead of answering it.
            TorravioException error = assertThrows(TorravioException.class,
                    () -> new RequestProcessorEmbedded(Requests.form("EMBEDDED", "ERROR")).process());
            assertEquals("TST001", error.getCode());
            Helper.commitTransaction();
            Helper.beginTransaction();
            // After the caller commits, two EMBEDDED rows exist, so the failing request's work was
            // not rolled back.
            assertEquals(2, Requests.pending("EMBEDDED"));
        }
        finally
        {
            Requests.close();
        }
    }

    @Test
    public void requestTypesMapCodesToNewProcessors() throws Exception
    {
        // BATCHTRN resolves to BATCHACC and an unknown code to null; each getCommandProcessor call
        // builds a new processor, and FINANCIAL's extra class cannot be loaded.
        assertSame(RequestTypes.BATCHACC, RequestTypes.getRequestTypes("BATCHTRN"));
        assertNull(RequestTypes.getRequestTypes("XYZ"));
        assertNotSame(RequestTypes.FORM.getCommandProcessor(), RequestTypes.FORM.getCommandProcessor());
        assertThrows(ClassNotFoundException.class, () -> RequestTypes.FINANCIAL.getExtraClass());
    }

    @Test
    public void commandsRunOnlyWithoutAnErrorResponseAndAnswerTheirErrors()
    {
        AbstractCommand command = new AbstractCommand()
        {
            @Override
            public Detail executeCommand(Detail pDetail)
            {
                if (pDetail.getUser() == null)
                    throw new TorravioException("CMD001", "SIN USUARIO");
                pDetail.findFieldByNameCreate("RUN").setValue("1");
                return pDetail;
            }
        };
        Detail detail = Requests.form("COMMAND", null);
        assertEquals("1", command.processCommand(detail).findFieldByName("RUN").getValue());

        Detail refused = Requests.form("COMMAND", null);
        // A response that is already present stops the command from running.
        refused.setResponse(new GeneralResponse("X1"));
        assertNull(command.processCommand(refused).findFieldByName("RUN"));

        Detail failing = Requests.form(null, null);
        // The command's TorravioException becomes the response code instead of escaping.
        assertEquals("CMD001", command.processCommand(failing).getResponse().getCode());
    }
}
