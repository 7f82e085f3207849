package com.torravio.scanner;

/**
 * Stand-in for the scanner device's kinds of scanning.
 */
public enum ScannerType
{
    NORMAL
}
