/*
 * Tests RequestProcessorBySocket on a successful request, on a request that a filter refuses, and
 * on failing requests whose answer depends on the _REAL_CHANNEL field. Each test runs inside one
 * session and transaction that Requests opens before it and rolls back after it. The rows a test
 * inserts are therefore visible to the processor and are gone afterwards.
 */
package com.torravio.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

import java.sql.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RequestProcessorBySocketTest
{
    @Before
    public void open()
    {
        Requests.open();
    }

    @After
    public void close()
    {
        Requests.close();
    }

    @Test
    public void preparesTheRequestAndAnswersTheBundlesOkMessage()
    {
        // Company 1 and branch 1 match the company and origin branch that Requests.form sets,
        // which is why this accounting date is expected back.
        Helper.createSQLQuery("insert into TFECHACONTABLE values (:company, :branch, :fecha)").setInteger("company", 1)
                .setInteger("branch", 1).setDate("fecha", Date.valueOf("2026-12-01")).executeUpdate();
        // Three rows for user SOCKET, two with a null status and one with A; the expected
        // _BPM_PENDING of 2 equals the number of null-status rows.
        for (String status : new String[] {null, null, "A"})
            Helper.createSQLQuery("insert into TAUTORIZACIONFLUJO values (:status, :user)").setString("status", status)
                    .setString("user", "SOCKET").executeUpdate();
        Detail detail = Requests.form("SOCKET", null);
        // Record 0 starts with no fields; the test expects an IMAGEN field to be added to it.
        Table images = new Table("TIMAGENES", "img");
        images.addRecord(new Record(0));
        detail.addTable(images);

        detail = new RequestProcessorBySocket(detail).process();

        assertEquals("0", detail.getResponse().getCode());
        assertEquals("TRANSACCION REALIZADA CORRECTAMENTE", detail.getResponse().getUserMessage());
        assertEquals(Date.valueOf("2026-12-01"), detail.getAccountingDate());
        assertEquals(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, detail.findFieldByName("_DATE_TIME").getValue());
        assertEquals(2, detail.findFieldByName("_BPM_PENDING").getValue());
        assertNotNull(images.findRecordByNumber(0).findFieldByName("IMAGEN"));
    }

    @Test
    public void aFilterRefusalIsReturnedWithoutProcessing()
    {
        Detail detail = new RequestProcessorBySocket(Requests.form("", null)).process();
        assertEquals("SEG001", detail.getResponse().getCode());
        // The test reads an absent TOUCHED field as a sign that the request went unprocessed.
        assertNull(detail.findFieldByName("TOUCHED"));
    }

    @Test
    public void errorsAnswerWithTheRequestAsReceivedExceptForWebChannels()
    {
        Detail socket = Requests.form("SOCKETERR", "ERROR");
        socket.addField(new Field(null, "_REAL_CHANNEL", "SOC"));
        socket = new RequestProcessorBySocket(socket).process();
        assertEquals("TST001", socket.getResponse().getCode());
        // For SOC the detail comes back as it was received, without TOUCHED; for WEB the processed
        // detail, with TOUCHED set to 1, is returned along with the error.
        assertNull(socket.findFieldByName("TOUCHED"));

        Detail web = Requests.form("SOCKETERR", "ERROR");
        web.addField(new Field(null, "_REAL_CHANNEL", "WEB"));
        web = new RequestProcessorBySocket(web).process();
        assertEquals("TST001", web.getResponse().getCode());
        assertEquals("1", web.findFieldByName("TOUCHED").getValue());
    }
}
