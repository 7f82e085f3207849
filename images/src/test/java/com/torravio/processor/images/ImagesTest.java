/*
 * Integration tests that run IIM and IMG requests through RequestProcessor against the database
 * and the images directory. Helpers build pictures, requests and TIMAGENES records aliased "img".
 * They read stored rows back in separate sessions and run raw SQL in committed transactions of
 * their own. The tests cover storing from Base64, byte arrays and the IIM fallback, and pages
 * inheriting the root's type. They also cover the FIT010, FIT012 and FIT017 errors, reads from
 * each table including the banded signature, and the account variant.
 */
package com.torravio.processor.images;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.management.Dependence;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.gene.Timage;
import com.torravio.hb.persistence.gene.TimageKey;
import com.torravio.processor.RequestProcessor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.hibernate.Session;
import org.junit.Test;

public class ImagesTest
{
    /**
     * Draws one red pixel at (1, 1), so both sizes must be at least 2 or setRGB throws.
     */
    static byte[] picture(String pFormat, int pWidth, int pHeight) throws Exception
    {
        // PNGs carry an alpha channel, as transparent pictures do.
        BufferedImage image = new BufferedImage(pWidth, pHeight, "png".equals(pFormat) ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 1, 0xFF0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, pFormat, out);
        return out.toByteArray();
    }

    static Detail request(String pType, Field... pControls)
    {
        Detail detail = new Detail();
        detail.setType(pType);
        detail.setUser("TESTER");
        detail.setCompany(1);
        detail.setOriginOffice(1);
        detail.setOriginBranch(1);
        for (Field control : pControls)
            detail.addField(control);
        return detail;
    }

    /**
     * A null pImagen leaves out the IMAGEN field, so InsertImageProcessor takes the request's IIM
     * field instead.
     */
    static Record image(int pNumber, String pCimagen, Object pImagen)
    {
        Record record = new Record(pNumber);
        record.addField(new Field("img", "CIMAGEN", pCimagen));
        if (pImagen != null)
            record.addField(new Field("img", "IMAGEN", pImagen));
        return record;
    }

    /**
     * Wraps the records in one TIMAGENES table aliased "img" and returns the processed IIM
     * response.
     */
    static Detail store(Record... pRecords)
    {
        Detail detail = request("IIM");
        Table table = new Table("TIMAGENES", "img");
        for (Record record : pRecords)
            table.addRecord(record);
        detail.addTable(table);
        return new RequestProcessor(null, detail).process();
    }

    static String code(Detail pDetail, int pRecord)
    {
        return pDetail.findTableByAlias("img").findRecordByNumber(pRecord).findFieldByName("CIMAGEN").getStringValue();
    }

    /**
     * The stored row and its image bytes, read in a session of their own.
     */
    static Object[] stored(String pCode) throws Exception
    {
        Session session = HbSession.getInstance().getSession();
        try
        {
            // Rows are keyed by code and the default expiry timestamp, the same key createImage
            // builds.
            Timage row = (Timage) session.get(Timage.class, new TimageKey(Long.valueOf(pCode), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP));
            return new Object[] {row, IOUtils.toByteArray(row.getImagen().getBinaryStream())};
        }
        finally
        {
            session.close();
        }
    }

    /**
     * Values bind positionally from index 0, and the commit makes inserted rows visible to later
     * requests.
     */
    static void sql(String pSql, Object... pValues)
    {
        Helper.setSession(HbSession.getInstance().getSession());
        Helper.beginTransaction();
        org.hibernate.SQLQuery query = Helper.createSQLQuery(pSql);
        for (int i = 0; i < pValues.length; i++)
            query.setParameter(i, pValues[i]);
        query.executeUpdate();
        Helper.commitTransaction();
        Helper.closeSession();
    }

    /**
     * Record 0 carries a Base64 PNG, record 1 has no IMAGEN and takes the request's IIM JPEG, and
     * record 2 holds an empty array, so it is skipped.
     */
    @Test
    public void iimStoresImagesWritesFilesAndFillsDependentTables() throws Exception
    {
        byte[] png = picture("png", 30, 20);
        byte[] jpg = picture("jpg", 10, 10);
        Detail detail = request("IIM", new Field(null, "IIM", jpg));
        Table table = new Table("TIMAGENES", "img");
        table.addRecord(image(0, "", Base64.encodeBase64String(png)));
        table.addRecord(image(1, "", null));
        table.addRecord(image(2, "", new byte[0]));
        table.addDependence(new Dependence("doc", "CIMAGEN_DOC", "CIMAGEN"));
        detail.addTable(table);
        Table documents = new Table("TDOCUMENTOS", "doc");
        for (int i = 0; i < 3; i++)
        {
            documents.addRecord(new Record(i));
            documents.findRecordByNumber(i).addField(new Field("doc", "CIMAGEN_DOC", null));
        }
        detail.addTable(documents);

        detail = new RequestProcessor(null, detail).process();

        assertEquals("0", detail.getResponse().getCode());
        String code = code(detail, 0);
        Object[] row = stored(code);
        assertArrayEquals(png, (byte[]) row[1]);
        // No TIPOARCHIVO is given, so the type comes from the extension detected in the bytes.
        assertEquals("PNG", ((Timage) row[0]).getTipoarchivo());
        // A new page 0 is its own root.
        assertEquals(Long.valueOf(code), ((Timage) row[0]).getCimagen_raiz());
        assertArrayEquals(png, Files.readAllBytes(new File(ImageProcessor.getPath(code, 0, "TIMAGENES")).toPath()));
        assertEquals(Long.valueOf(code), documents.findRecordByNumber(0).findFieldByName("CIMAGEN_DOC").getValue());
        assertEquals("JPG", ((Timage) stored(code(detail, 1))[0]).getTipoarchivo());
        // The skipped record keeps its blank code, and its dependent document record stays null.
        assertEquals("", code(detail, 2));
        assertEquals(null, documents.findRecordByNumber(2).findFieldByName("CIMAGEN_DOC").getValue());

        // Page 1 is stored under the first code, so createImage replaces the requested type "X"
        // with the root's "T".
        Record page = image(0, code, png);
        page.addField(new Field("img", "NUMEROPAGINA", "1"));
        page.addField(new Field("img", "CTIPOIMAGEN", "X"));
        String pageCode = code(store(page), 0);
        Timage pageRow = (Timage) stored(pageCode)[0];
        // The page gets a fresh code from the sequence but points at the first code as its root.
        assertNotEquals(code, pageCode);
        assertEquals(Long.valueOf(code), pageRow.getCimagen_raiz());
        assertEquals("T", pageRow.getCtipoimagen());
    }

    @Test
    public void iimRefusesAMissingRootOrCode()
    {
        // Code 987654 has no page 0 here, so createImage raises FIT010 for page 1.
        Record page = image(0, "987654", "AAAA");
        page.addField(new Field("img", "NUMEROPAGINA", "1"));
        assertEquals("FIT010", store(page).getResponse().getCode());
        // A record without a CIMAGEN field fails with FIT012.
        Record noCode = new Record(0);
        noCode.addField(new Field("img", "IMAGEN", "AAAA"));
        assertEquals("FIT012", store(noCode).getResponse().getCode());
    }

    /**
     * Reads SEC 0 of pNum from pTable and returns the bytes of the file named in SRC; a null table
     * means TIMAGENES.
     */
    private static byte[] read(String pNum, String pTable) throws Exception
    {
        Detail detail = new RequestProcessor(null, request("IMG", new Field(null, "NUM", pNum), new Field(null, "SEC", "0"),
                new Field(null, "TAB", pTable))).process();
        assertEquals("0", detail.getResponse().getCode());
        return Files.readAllBytes(new File(detail.findFieldByName("SRC").getStringValue()).toPath());
    }

    @Test
    public void imgReadsImagesOfEachTableIntoAFile() throws Exception
    {
        // At 120 px wide the banded copy keeps the width, max(120, 100) = 120, and the height
        // becomes 40 + 50 = 90.
        byte[] png = picture("png", 120, 40);
        String code = code(store(image(0, "", png)), 0);
        sql("insert into TPERSONAFIRMAS values (?, ?, ?, ?)", 77, 1, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, Long.valueOf(code));
        sql("insert into TCUENTAFIRMANTES values (?, ?, ?, ?, ?, ?, ?, ?)", "ACC77", 77,
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, Long.valueOf(code), 1, "ACTIVA", "A", new BigDecimal("1234.5"));

        // TIMAGENES and TPERSONAFIRMAS reads return the stored bytes unchanged, so they equal the
        // PNG.
        assertArrayEquals(png, read(code, null));
        assertArrayEquals(png, read("77", "TPERSONAFIRMAS"));
        // The TCUENTAFIRMANTES read is re-encoded as JPEG with the 50 px text band below the
        // signature.
        BufferedImage banded = ImageIO.read(new ByteArrayInputStream(read("ACC77", "TCUENTAFIRMANTES")));
        assertEquals(120, banded.getWidth());
        assertEquals(90, banded.getHeight());
        // SEC 1 asks for the second signature of ACC77, and only one was inserted; the expected
        // response is FIT017.
        assertEquals("FIT017", new RequestProcessor(null, request("IMG", new Field(null, "NUM", "ACC77"), new Field(null, "SEC", "1"),
                new Field(null, "TAB", "TCUENTAFIRMANTES"))).process().getResponse().getCode());

        // With no TAB the lookup goes to TIMAGENES, finds no code 987654 and answers FIT017.
        Detail missing = new RequestProcessor(null, request("IMG", new Field(null, "NUM", "987654"), new Field(null, "SEC", "0"))).process();
        assertEquals("FIT017", missing.getResponse().getCode());
    }

    @Test
    public void accountImagesAreStoredWithoutAFile() throws Exception
    {
        Detail detail = request("IIM");
        Table table = new Table("TIMAGENES", "img");
        table.addRecord(image(0, "", Base64.encodeBase64String(picture("jpg", 8, 8))));
        detail.addTable(table);
        Table accounts = new Table("TCUENTAFIRMANTES", "cta");
        accounts.addRecord(new Record(0));
        accounts.findRecordByNumber(0).addField(new Field("cta", "CIMAGEN", null));
        accounts.addDependence(new Dependence("img", "CIMAGEN", "CIMAGEN"));
        detail.addTable(accounts);

        // The processor is called directly, so the test opens and commits the transaction around
        // it before reading in a separate session.
        Helper.setSession(HbSession.getInstance().getSession());
        Helper.beginTransaction();
        new InsertImageProcessorAccount().process(detail);
        Helper.commitTransaction();
        Helper.closeSession();

        String code = code(detail, 0);
        Timage row = (Timage) stored(code)[0];
        // The account variant fixes the name as "FIT" plus the code and the type as JPG.
        assertEquals("FIT" + code, row.getNombrearchivo());
        assertEquals("JPG", row.getTipoarchivo());
        // The IMAGEN value is cleared once read.
        assertEquals("", table.findRecordByNumber(0).findFieldByName("IMAGEN").getValue());
        // The accounts dependence has from alias "img" and target CIMAGEN, so record 0 receives
        // the code as a Long.
        assertEquals(Long.valueOf(code), accounts.findRecordByNumber(0).findFieldByName("CIMAGEN").getValue());
    }
}
