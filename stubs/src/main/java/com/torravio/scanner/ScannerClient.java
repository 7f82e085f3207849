package com.torravio.scanner;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stand-in for the client of the scanning service on the client's machine. No scanner is reached:
 * every scan is a blank page of the job's size and resolution, encoded in the format asked, or no
 * bytes (null) when the job's window has no area.
 */
public class ScannerClient
{
    private static final double MM_PER_INCH = 25.4;

    public ScannerClient(String pServer, int pPort)
    {
    }

    public byte[] scan(String pFormat, ScanningJob pJob) throws IOException
    {
        int width = (int) Math.round(pJob.getW() / MM_PER_INCH * pJob.getResolution());
        int height = (int) Math.round(pJob.getH() / MM_PER_INCH * pJob.getResolution());
        // A window with no area scans nothing, and no bytes come back.
        if (width <= 0 || height <= 0)
            return null;
        BufferedImage page = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = page.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(page, pFormat, out);
        return out.toByteArray();
    }
}
