/*
 * Drives a remote scanner for one job and keeps the resulting image. The job is built from the
 * Detail's HEI, WID, TOPX, TOPY and RES fields. It requests JPG output, writes the returned bytes
 * to a file in the images directory from the "images" properties and returns them as a Blob. Each
 * call opens a new scanner client from the instance's server and port.
 */
package com.torravio.processor.images.scan;

import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.scanner.ScannerClient;
import com.torravio.scanner.ScannerType;
import com.torravio.scanner.ScanningJob;

import java.io.FileOutputStream;
import java.sql.Blob;

import javax.sql.rowset.serial.SerialBlob;

public class Scan {
    private final static int SIZE = 0;
    private final String server;
    private final int port;

    public Scan(String server, int port){
        this.server = server;
        this.port = port;
    }

    public int getSize() {
        return SIZE;
    }

    public Blob scanImage(Detail pDetail, long pNum, int pSec, String tunnelPort) throws Exception {
        PropertiesHandler ph = new PropertiesHandler("images");
        ScannerClient scannerClient = new ScannerClient(server, port);
        ScanningJob scanningJob = new ScanningJob();
        // Height and width values are multiplied by 10 (a value of "21" becomes 210.0); TOPX and
        // TOPY pass through unscaled.
        scanningJob.setH(Double.parseDouble((String) pDetail.findFieldByNameCreate("HEI").getValue()) * 10);
        // A non-numeric value makes parsing throw before the scanner is contacted.
        scanningJob.setResolution(Integer.parseInt((String) pDetail.findFieldByNameCreate("RES").getValue()));
        scanningJob.setScannerType(ScannerType.NORMAL);
        scanningJob.setW(Double.parseDouble((String) pDetail.findFieldByNameCreate("WID").getValue()) * 10);
        scanningJob.setX(Double.parseDouble((String) pDetail.findFieldByNameCreate("TOPX").getValue()));
        scanningJob.setY(Double.parseDouble((String) pDetail.findFieldByNameCreate("TOPY").getValue()));
        byte[] imagenBytes = scannerClient.scan("jpg", scanningJob);
        // With no bytes back, no file is written and null is returned; otherwise pNum 7 and pSec 3
        // give the file name IMG7_3_TIMAGENES.
        if(imagenBytes != null){
            // Keep a copy of the scanned image in the configured images directory
            FileOutputStream fout=new FileOutputStream(ph.getStringValue("server.images.path")+"/IMG" + pNum + "_" + pSec + "_TIMAGENES");
            fout.write(imagenBytes);
            fout.close();
            return new SerialBlob(imagenBytes);
        }else{
            return null;
        }
    }

}
