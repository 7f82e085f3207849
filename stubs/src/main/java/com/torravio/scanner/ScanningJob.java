package com.torravio.scanner;

/**
 * Stand-in for a scanning job of the scanner device: the area in millimetres and the resolution in
 * dots per inch.
 */
public class ScanningJob
{
    private double h;
    private double w;
    private double x;
    private double y;
    private int resolution;
    private ScannerType scannerType;

    public double getH()
    {
        return this.h;
    }

    public void setH(double pH)
    {
        this.h = pH;
    }

    public double getW()
    {
        return this.w;
    }

    public void setW(double pW)
    {
        this.w = pW;
    }

    public void setX(double pX)
    {
        this.x = pX;
    }

    public void setY(double pY)
    {
        this.y = pY;
    }

    public int getResolution()
    {
        return this.resolution;
    }

    public void setResolution(int pResolution)
    {
        this.resolution = pResolution;
    }

    public void setScannerType(ScannerType pScannerType)
    {
        this.scannerType = pScannerType;
    }
}
