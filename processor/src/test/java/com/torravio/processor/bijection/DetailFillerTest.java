/*
 * Tests DetailFiller.fromDetail, which fills fields annotated @In from a Detail, and toDetail,
 * which writes fields annotated @Out back into it. Most cases start from detail(), which holds a
 * control CHANNELCODE and a table TITEMS with alias t, a criterion ESTADO and two records. Missing
 * parts while reading, and a missing record while writing, are expected as
 * RequiredTorravioException with a DF code. Writing a container type is expected to raise a plain
 * TorravioException.
 */
package com.torravio.processor.bijection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.TransportBean;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.gene.Timage;
import com.torravio.hb.persistence.gene.TimageKey;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import javax.sql.rowset.serial.SerialBlob;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

public class DetailFillerTest
{
    /** A transport bean as a caller declares one: properties written back need a public constant. */
    public static class Item implements TransportBean
    {
        public static final String NAME = "NAME";
        private String name;
        private Integer qty;

        public Object createInstance()
        {
            return new Item();
        }

        public String getPk()
        {
            return this.name;
        }

        public String getName()
        {
            return this.name;
        }

        public void setName(String pName)
        {
            this.name = pName;
        }

        public Integer getQty()
        {
            return this.qty;
        }

        public void setQty(Integer pQty)
        {
            this.qty = pQty;
        }
    }

    /**
     * Each field shows one resolution rule. Without a name, the field name is used in upper case
     * (channelcode reads CHANNELCODE, estado reads ESTADO). An alias with no record reads a
     * criterion, and an alias with a record reads a field of that record; Detail, Table and Record
     * fields receive those objects themselves.
     */
    static class Reader
    {
        @In Detail detail;
        @In Table t;
        @In(alias = "t", record = 1) Record second;
        @In String channelcode;
        @In(alias = "t") String estado;
        /**
         * Text values are converted to the field's type: QTY "10" becomes int 10 here, "11"
         * becomes long 11 below, "2.5" becomes a double and a BigDecimal, and OK "1" becomes true.
         */
        @In(alias = "t", record = 0) int qty;
        @In(alias = "t", name = "QTY", record = 1) long bigQty;
        @In(alias = "t", name = "PRICE", record = 0) double price;
        @In(alias = "t", name = "OK", record = 0) boolean ok;
        @In(alias = "t", name = "PRICE", record = 1) BigDecimal amount;
        /**
         * A list without a record number gathers one value per record, giving [10, 11]; List<Item>
         * builds one Item per record.
         */
        @In(alias = "t", name = "QTY") List<Integer> quantities;
        @In(alias = "t") List<Record> records;
        @In(alias = "t") List<Item> items;
        @In(alias = "t", record = 1) Item item;
        /**
         * With required = false, a missing NONE leaves the initial value "kept" in place.
         */
        @In(name = "NONE", required = false) String skipped = "kept";
    }

    private static Detail detail()
    {
        Detail detail = new Detail();
        detail.setType("FRM");
        detail.addField(new Field(null, "CHANNELCODE", "SOC"));
        Table table = new Table("TITEMS", "t");
        table.addCriterion(new Criterion("t", "ESTADO", "A"));
        for (int i = 0; i < 2; i++)
        {
            Record record = new Record(i);
            record.addField(new Field("t", "NAME", "item" + i));
            record.addField(new Field("t", "QTY", String.valueOf(10 + i)));
            record.addField(new Field("t", "PRICE", "2.5"));
            record.addField(new Field("t", "OK", i == 0 ? "1" : "no"));
            table.addRecord(record);
        }
        detail.addTable(table);
        return detail;
    }

    @Test
    public void fillsAnnotatedFieldsFromTheDetail()
    {
        Detail detail = detail();
        Reader reader = new Reader();
        DetailFiller.fromDetail(detail, reader);
        assertSame(detail, reader.detail);
        assertSame(detail.findTableByAlias("t"), reader.t);
        assertEquals(Integer.valueOf(1), reader.second.getNumber());
        assertEquals("SOC", reader.channelcode);
        assertEquals("A", reader.estado);
        assertEquals(10, reader.qty);
        assertEquals(11L, reader.bigQty);
        assertEquals(2.5, reader.price, 0);
        assertTrue(reader.ok);
        assertEquals(new BigDecimal("2.5"), reader.amount);
        assertEquals(Arrays.asList(10, 11), reader.quantities);
        assertEquals(2, reader.records.size());
        assertEquals("item1", reader.items.get(1).getName());
        assertEquals(Integer.valueOf(11), reader.item.getQty());
        assertEquals("kept", reader.skipped);
    }

    @Test
    public void missingPartsOfTheDetailAreRefusedWithTheirCodes()
    {
        // Expected codes: a table none that the detail lacks gives DF-TBL, record 5 gives DF-REC,
        // no NONE field in record 0 gives DF-CAM, no NONE criterion gives DF-CRI, no NONE control
        // gives DF-CTR, and a Timage read from table t gives DF-BEAN.
        expect("DF-TBL", new Object() { @In Table none; });
        expect("DF-REC", new Object() { @In(alias = "t", record = 5) Record none; });
        expect("DF-CAM", new Object() { @In(alias = "t", record = 0) String none; });
        expect("DF-CRI", new Object() { @In(alias = "t") String none; });
        expect("DF-CTR", new Object() { @In String none; });
        expect("DF-BEAN", new Object() { @In(alias = "t") Timage none; });
    }

    /**
     * Passes only when a RequiredTorravioException carries the expected code; with no exception it
     * fails with that code as its message, and other exceptions propagate.
     */
    private static void expect(String pCode, Object pBean)
    {
        try
        {
            DetailFiller.fromDetail(detail(), pBean);
            fail(pCode);
        }
        catch (RequiredTorravioException e)
        {
            assertEquals(pCode, e.getCode());
        }
    }

    @Test
    public void beansWithAnExpiringKeyAreLoadedFromTheDatabase() throws Exception
    {
        Helper.setSession(HbSession.getInstance().getSession());
        Helper.beginTransaction();
        try
        {
            // A fresh code from sequence SIMAGEN with the default expiry; the flush makes the row
            // visible to the filler's lookup within this transaction.
            Long code = Helper.nextLongValue("SIMAGEN");
            Timage stored = new Timage(new TimageKey(code, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP), null, "F", 0);
            stored.setNombrearchivo("stored.jpg");
            stored.setTipoarchivo("JPG");
            Helper.saveOrUpdate(stored);
            Helper.flushTransaction();

            Detail detail = detail();
            Table images = new Table("TIMAGENES", "img");
            Record record = new Record(0);
            // The record names only the code and a new TIPOARCHIVO; the test expects the stored
            // file name to be kept and the file type to be taken from the record.
            record.addField(new Field("img", "CIMAGEN", code.toString()));
            record.addField(new Field("img", "TIPOARCHIVO", "PNG"));
            images.addRecord(record);
            detail.addTable(images);
            Object holder = new Object() { @In(alias = "img") Timage image; };
            DetailFiller.fromDetail(detail, holder);
            java.lang.reflect.Field field = holder.getClass().getDeclaredField("image");
            Timage loaded = (Timage) field.get(holder);

            assertEquals(code, loaded.getPk().getCimagen());
            assertEquals("stored.jpg", loaded.getNombrearchivo());
            assertEquals("PNG", loaded.getTipoarchivo());
        }
        finally
        {
            Helper.rollbackTransaction();
            Helper.closeSession();
        }
    }

    static class Writer
    {
        @Out String total = "99";
        @Out(alias = "t") String estado = "B";
        @Out(alias = "t") String nuevo = "N";
        @In(alias = "t", name = "QTY") @Out(record = 1) int qty = 7;
    }

    @Test
    public void writesAnnotatedFieldsBackIntoTheDetail()
    {
        Detail detail = detail();
        DetailFiller.toDetail(detail, new Writer());
        assertEquals("99", detail.findFieldByName("TOTAL").getValue());
        Table table = detail.findTableByAlias("t");
        assertEquals("B", table.findCriterionByName("ESTADO").getValue());
        assertEquals("N", table.findCriterionByAlias("t", "NUEVO").getValue());
        // The value is stored as the Integer 7, not as text.
        assertEquals(7, table.findRecordByNumber(1).findFieldByName("QTY").getValue());

        Item item = new Item();
        item.setName("single");
        // A single bean under field name t is expected to land in record 0 of table t.
        DetailFiller.toDetail(detail, new Object() { @Out Item t = item; });
        assertEquals("single", table.findRecordByNumber(0).findFieldByName("NAME").getValue());
        item.setName("first");
        // For a list of the item and null, record 0 is expected to hold NAME first and a null QTY,
        // and record 1 is expected to be removed.
        DetailFiller.toDetail(detail, new Object() { @Out(alias = "t") List<Item> items = Arrays.asList(item, null); });
        assertEquals("first", table.findRecordByNumber(0).findFieldByName("NAME").getValue());
        assertNull(table.findRecordByNumber(0).findFieldByName("QTY").getValue());
        assertNull(table.findRecordByNumber(1));

        Detail missing = detail();
        // With no records left, writing to record 0 is expected to fail with DF-REC.
        missing.findTableByAlias("t").getRecords().clear();
        try
        {
            DetailFiller.toDetail(missing, new Object() { @Out(alias = "t", record = 0) String qty = "1"; });
            fail();
        }
        catch (RequiredTorravioException e)
        {
            assertEquals("DF-REC", e.getCode());
        }
    }

    @Test
    public void transportBeansGoOutWithTheirKeyAndBlobsAsBase64() throws Exception
    {
        Detail detail = new Detail();
        Table images = new Table("TIMAGENES", "img");
        images.addRecord(new Record(0));
        detail.addTable(images);
        Timage image = new Timage(new TimageKey(5L, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP), null, "F", 0);
        image.setImagen(new SerialBlob(new byte[] {1, 2, 3}));
        // Written as a list, the image goes to record 0 with its key's code, its blob as Base64
        // and its other properties.
        Object holder = new Object() { @Out(alias = "img") List<Timage> images = Arrays.asList(image); };
        DetailFiller.toDetail(detail, holder);

        Record record = images.findRecordByNumber(0);
        // The code comes back as the Long 5, not as text.
        assertEquals(5L, record.findFieldByName("CIMAGEN").getValue());
        assertArrayEquals(new byte[] {1, 2, 3}, Base64.decodeBase64((String) record.findFieldByName("IMAGEN").getValue()));
        // CTIPOIMAGEN is found with alias img, so the written field carries the table's alias.
        assertEquals("F", record.findFieldByAlias("img", "CTIPOIMAGEN").getValue());
    }

    @Test
    public void containersCannotBeWrittenBack()
    {
        // Each container type has its own refusal code; a Field means a control (DF-CTROUT)
        // without an alias and a record field (DF-CAMOUT) with alias t.
        refuse("DF-DETOUT", new Object() { @Out Detail d; });
        refuse("DF-TBLOUT", new Object() { @Out Table t; });
        refuse("DF-CRIOUT", new Object() { @Out Criterion c; });
        refuse("DF-RECOUT", new Object() { @Out Record r; });
        refuse("DF-CTROUT", new Object() { @Out Field f; });
        refuse("DF-CAMOUT", new Object() { @Out(alias = "t") Field f; });
    }

    /**
     * Requires a TorravioException with the given code that is not a RequiredTorravioException,
     * which keeps these refusals apart from missing parts.
     */
    private static void refuse(String pCode, Object pBean)
    {
        try
        {
            DetailFiller.toDetail(detail(), pBean);
            fail(pCode);
        }
        catch (TorravioException e)
        {
            assertEquals(pCode, e.getCode());
            assertFalse(e instanceof RequiredTorravioException);
        }
    }
}
