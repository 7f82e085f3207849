/*
 * Stores the image file named by the first argument with an IIM request, then reads it back with
 * an IMG request and prints each response's code and message. The image goes Base64-encoded in the
 * IMAGEN field of a one-record TIMAGENES table whose CIMAGEN is blank. The CIMAGEN read from the
 * processed response becomes NUM of the IMG request. Both requests carry the same user, company,
 * office, branch, channel and language.
 */
package com.torravio.example;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.RequestProcessor;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.commons.codec.binary.Base64;

/**
 * Does a caller's part: stores the image file named on the command line with an IIM request and
 * reads it back with an IMG request.
 */
public final class ImageExample
{
    private ImageExample()
    {
    }

    public static void main(String[] pArgs) throws Exception
    {
        // The first argument must name a readable file; with no argument this throws
        // ArrayIndexOutOfBoundsException.
        byte[] bytes = Files.readAllBytes(Paths.get(pArgs[0]));

        Detail store = request("IIM");
        Table table = new Table("TIMAGENES", "timagenes");
        Record record = new Record(0);
        // A blank CIMAGEN asks for a new image; the processed response carries the assigned code
        // in this same field.
        record.addField(new Field("timagenes", "CIMAGEN", ""));
        record.addField(new Field("timagenes", "IMAGEN", Base64.encodeBase64String(bytes)));
        table.addRecord(record);
        store.addTable(table);
        store = new RequestProcessor(null, store).process();
        String cimagen = store.findTableByAlias("timagenes").findRecordByNumber(0).findFieldByName("CIMAGEN").getStringValue();
        System.out.println("IIM: " + store.getResponse().getCode() + " " + store.getResponse().getUserMessage() + ", CIMAGEN " + cimagen);

        Detail read = request("IMG");
        read.addField(new Field(null, "NUM", cimagen));
        // With no TAB the lookup uses TIMAGENES, where SEC 0 is the root page of NUM.
        read.addField(new Field(null, "SEC", 0));
        read = new RequestProcessor(null, read).process();
        // SRC holds the path of the file the image bytes were written to.
        System.out.println("IMG: " + read.getResponse().getCode() + " " + read.getResponse().getUserMessage() + ", SRC " + read.findFieldByName("SRC").getStringValue());
    }

    private static Detail request(String pType)
    {
        Detail detail = new Detail();
        detail.setType(pType);
        detail.setUser("EXAMPLE");
        detail.setCompany(1);
        detail.setOriginOffice(1);
        detail.setOriginBranch(1);
        detail.setChannel("EXA");
        detail.setLanguage("ES");
        return detail;
    }
}
