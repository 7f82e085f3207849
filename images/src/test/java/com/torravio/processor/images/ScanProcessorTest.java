/*
 * Checks the scan request "ESC" end to end through RequestProcessor, against an image row that
 * each test first stores. A scan either replaces the stored root page or adds a page under a new
 * image code, and bad input answers FIT011 without touching what is stored. For a branch served
 * elsewhere the scan goes through a tunnel, whose open and close lines the test reads back from a
 * log file.
 */
package com.torravio.processor.images;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.gene.Timage;
import com.torravio.processor.RequestProcessor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ScanProcessorTest
{
    /**
     * The tunnel writes its log here, under TMPDIR or else /tmp; tests delete the file first so
     * that only the current scan's lines are read.
     */
    private static final File LOG = new File(System.getenv().getOrDefault("TMPDIR", "/tmp"), "torravio-tunnel.log");

    /**
     * The default width of 2.54 together with the height of 1.27 and the resolution of 100 are
     * expected to give a 100 by 50 pixel page.
     */
    private static Detail scan(int pBranch, String pNum, String pSec)
    {
        return scan(pBranch, pNum, pSec, "2.54");
    }

    private static Detail scan(int pBranch, String pNum, String pSec, String pWidth)
    {
        Detail detail = ImagesTest.request("ESC", new Field(null, "NUM", pNum), new Field(null, "SEC", pSec),
                new Field(null, "HEI", "1.27"), new Field(null, "WID", pWidth), new Field(null, "RES", "100"),
                new Field(null, "TOPX", "0"), new Field(null, "TOPY", "0"));
        // The origin branch decides whether the scan runs locally or through a tunnel.
        detail.setOriginBranch(pBranch);
        detail.setIpaddress("127.0.0.1");
        return new RequestProcessor(null, detail).process();
    }

    private static String root() throws Exception
    {
        // Stores a 5 by 5 PNG as page 0 and returns the code it was stored under, so each test
        // starts from a known root.
        return ImagesTest.code(ImagesTest.store(ImagesTest.image(0, "", ImagesTest.picture("png", 5, 5))), 0);
    }

    @Test
    public void scansReplaceTheRootPageOrAddPages() throws Exception
    {
        String code = root();
        assertEquals("0", scan(1, code, "0").getResponse().getCode());
        // Index 1 of the stored row is read as the page's bytes.
        byte[] scanned = (byte[]) ImagesTest.stored(code)[1];
        BufferedImage page = ImageIO.read(new ByteArrayInputStream(scanned));
        assertEquals(100, page.getWidth());
        assertEquals(50, page.getHeight());
        // The scanned page must also be written to disk at the path built from the code, page 0
        // and table TIMAGENES, with the same bytes as the row.
        assertArrayEquals(scanned, Files.readAllBytes(new File(ImageProcessor.getPath(code, 0, "TIMAGENES")).toPath()));
        // A zero width is rejected and the root page keeps the bytes of the first scan.
        assertEquals("FIT011", scan(1, code, "0", "0").getResponse().getCode());
        assertArrayEquals(scanned, (byte[]) ImagesTest.stored(code)[1]);

        assertEquals("0", scan(1, code, "1").getResponse().getCode());
        // getImagen reads through the thread's session, so one is set here and closed after,
        // outside any request.
        Helper.setSession(HbSession.getInstance().getSession());
        Timage second = ImageProcessor.getImagen("TIMAGENES", code, 1);
        Helper.closeSession();
        // A second page gets its own image code, and its file name is FIT followed by that code.
        assertNotEquals(Long.valueOf(code), second.getPk().getCimagen());
        assertEquals("FIT" + second.getPk().getCimagen(), second.getNombrearchivo());

        assertEquals("FIT011", scan(1, "987654", "0").getResponse().getCode());
    }

    @Test
    public void remoteBranchesAreScannedThroughATunnel() throws Exception
    {
        String code = root();
        // Maps branch 9 to the host and port that the tunnel must reach.
        ImagesTest.sql("insert into TOFICINAS values (?, ?, ?, ?)", 1, 1, 9, "bridge.branch9:22");
        LOG.delete();
        Detail detail;
        // Holding port 30001 forces the tunnel onto a higher free port, which the next assertions
        // check.
        try (ServerSocket busy = new ServerSocket(30001))
        {
            detail = scan(9, code, "0");
        }
        assertEquals("0", detail.getResponse().getCode());
        // After processing, the address holds localhost:<port> with the port the tunnel chose.
        String port = detail.getIpaddress().substring("localhost:".length());
        assertTrue(Integer.parseInt(port) > 30001);
        assertEquals("open " + port + ":127.0.0.1:8085 bridge.branch9:22\nclose " + port + "\n", tunnelLog());

        LOG.delete();
        assertEquals("FIT011", scan(9, "987654", "0").getResponse().getCode());
        // A failed scan still opens and closes a tunnel; the back-reference requires that both
        // lines name the same port.
        assertTrue(tunnelLog().matches("open (\\d+):127.0.0.1:8085 bridge.branch9:22\nclose \\1\n"));
    }

    /** The tunnel log once the tunnel is closed. */
    private static String tunnelLog() throws Exception
    {
        // Polls up to 50 times at 100 ms, about 5 seconds, until the log shows the close line.
        for (int i = 0; i < 50 && !(LOG.exists() && new String(Files.readAllBytes(LOG.toPath())).contains("close")); i++)
            Thread.sleep(100);
        return LOG.exists() ? new String(Files.readAllBytes(LOG.toPath())) : "";
    }
}
