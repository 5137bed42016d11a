package Telvirel.jdbc.driver;

import javax.transaction.xa.Xid;

/**
 * A transaction branch id as the server lists it in an XA recover reply.
 */
public class XID implements Xid
{
    private final int formatId;
    private final byte[] gtrid;
    private final byte[] bqual;

    public XID(long formatId, byte[] gtrid, byte[] bqual, int threadId)
    {
        this.formatId = (int) formatId;
        this.gtrid = gtrid;
        this.bqual = bqual;
    }

    public int getFormatId()
    {
        return formatId;
    }

    public byte[] getGlobalTransactionId()
    {
        return gtrid;
    }

    public byte[] getBranchQualifier()
    {
        return bqual;
    }
}
