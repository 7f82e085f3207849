/*
 * Maps each request type code to the Processor class that handles it, plus a second class name
 * that is set only for MAN and FIN. Lookup is a linear scan by exact code. Classes are loaded by
 * name on demand, so a wrong class name fails only when that type is used.
 */
package com.torravio.processor;

public enum RequestTypes
{
    /**
     * Code "BATCHTRN" belongs to BATCHACC, and MAN and FIN share the same processor and extra
     * class.
     */
    QUERY("CON", "com.torravio.processor.query.QueryProcessor", ""), MAINTENANCE("MAN",
            "com.torravio.processor.maintenance.MaintenanceProcessor",
			"com.torravio.fin.common.FinancialTransaction"), FINANCIAL("FIN",
			"com.torravio.processor.maintenance.MaintenanceProcessor",
			"com.torravio.fin.common.FinancialTransaction"), SECURITY("SIG",
            "com.torravio.processor.security.SecurityProcessor", ""), REPORTS("REP",
            "com.torravio.processor.report.ReportProcessor", ""), LOTE("LOTE",
            "com.torravio.lote.GeneralProcessor", ""), LOTETRN("LOTETRN", "com.torravio.lote.trans.TransactionLoteProcessor", ""),BATCH("BATCH", "com.torravio.batch.processor.BatchProcessor", ""),BATCHACC("BATCHTRN", "com.torravio.batch.processor.AccountBatchProcessor", ""),
            FORM("FRM","com.torravio.processor.query.FormProcessor",""),
            IMAGE("IMG","com.torravio.processor.images.ImageProcessor",""),
            INSERT_IMAGE("IIM","com.torravio.processor.images.InsertImageProcessor","")
            ,SCAN("ESC","com.torravio.processor.images.ScanProcessor","");

    private String type;
    private String classname;
    private String extraClass;

    /**
     * Returns null for an unknown code, which callers turn into GEN027; a null pType throws
     * NullPointerException from compareTo, so callers check for null first.
     */
    public static RequestTypes getRequestTypes(String pType) throws Exception
    {
        RequestTypes requestTypes = null;

        for (RequestTypes obj : RequestTypes.values())
        {
            if (obj.getType().compareTo(pType)==0)
            {
                requestTypes = obj;
                break;
            }
        }
        return requestTypes;
    }

    RequestTypes(String pType, String pClassname, String pExtraClass)
    {
        this.type = pType;
        this.classname = pClassname;
        this.extraClass = pExtraClass;
    }


    /**
     * @return the classname
     */
    public String getClassname()
    {
        return this.classname;
    }

    /**
     * Each call builds a new instance through the no-argument constructor, so no processor
     * instance is shared between requests.
     */
    public Processor getCommandProcessor() throws Exception
    {
        return (Processor)Class.forName(this.classname).newInstance();
    }

    /**
     * For entries whose extraClass is empty, Class.forName fails with ClassNotFoundException.
     */
    public Class getExtraClass() throws Exception
    {
        return Class.forName(this.extraClass);
    }

    /**
     * @return the type
     */
    public String getType()
    {
        return this.type;
    }
    
}
