package com.torravio.common;

/**
 * Tells a file's kind from the signature at the start of its bytes.
 */
public final class FileHelper
{
    private static final Object[][] SIGNATURES = {
        {new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF}, "image/jpeg", "JPG"},
        {new byte[] {(byte) 0x89, 'P', 'N', 'G'}, "image/png", "PNG"},
        {new byte[] {'G', 'I', 'F', '8'}, "image/gif", "GIF"},
        {new byte[] {'B', 'M'}, "image/bmp", "BMP"},
        {new byte[] {'I', 'I', '*', 0}, "image/tiff", "TIF"},
        {new byte[] {'M', 'M', 0, '*'}, "image/tiff", "TIF"},
        {new byte[] {'%', 'P', 'D', 'F'}, "application/pdf", "PDF"}};

    private FileHelper()
    {
    }

    /**
     * The MIME type, application/octet-stream when the signature is unknown.
     */
    public static String getContentType(byte[] pBytes)
    {
        Object[] signature = find(pBytes);
        return signature == null ? "application/octet-stream" : (String) signature[1];
    }

    /**
     * The file type, null when the signature is unknown.
     */
    public static String getExtension(byte[] pBytes)
    {
        Object[] signature = find(pBytes);
        return signature == null ? null : (String) signature[2];
    }

    private static Object[] find(byte[] pBytes)
    {
        for (Object[] signature : SIGNATURES)
        {
            byte[] start = (byte[]) signature[0];
            boolean match = pBytes != null && pBytes.length >= start.length;
            for (int i = 0; match && i < start.length; i++)
                match = pBytes[i] == start[i];
            if (match)
                return signature;
        }
        return null;
    }
}
