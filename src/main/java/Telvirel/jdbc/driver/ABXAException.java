/*
 * Builds XA exceptions whose message begins with a fixed driver prefix and a newline, followed by
 * either caller text or a description picked from an XAException error code. The int-taking
 * constructors also store the code in the inherited public errorCode field. The status form
 * appends a status name obtained from ABXAResource.
 */
package Telvirel.jdbc.driver;

import java.io.Serializable;

import javax.transaction.xa.XAException;

public class ABXAException extends XAException implements Serializable {
  private static final String rid = "$Revision: 14502 $";
  /**
   * rid holds no comma, so indexOf returns -1, substring starts at 0, and the whole of rid goes
   * into the prefix.
   */
  private static final String msg = new StringBuffer().append( "Telvirel XA ERROR:").append( rid.substring( rid.indexOf( ',' ) + 1 ) ).append('\n').toString();
  
  public ABXAException( String reason, int errorCode )
  {
    super( new StringBuffer().append( msg).append( reason ).toString() );
    this.errorCode = errorCode;
  }
  /**
   * errorCode is not assigned here, so it keeps whatever XAException's String constructor leaves
   * in it.
   */
  public ABXAException( String reason)
  {
    super( new StringBuffer().append( msg).append( reason ).toString() );
  }
  
  public ABXAException( int status, int vendorCode )
  {
    // The status text is appended directly after the code description, with no separator or
    // newline between them.
    super( new StringBuffer().append( getMsgByErrorCode( vendorCode ) ).append( "XAResource.status: ").append( ABXAResource.getStatusName( status ) ).toString() );
    this.errorCode = vendorCode; 
  }
  
  public ABXAException( int vendorCode)
  {
    super( getMsgByErrorCode( vendorCode ) );
    this.errorCode = vendorCode;
  }
  
  public static String getMsgByErrorCode( int errorCode ) {
    switch ( errorCode )
    {
  		case XAException.XAER_OUTSIDE: return new StringBuffer().append( msg).append( "The resource manager is doing work outside a global transaction." ).toString();
  		case XAException.XAER_DUPID: return new StringBuffer().append( msg).append( "The XID already exists." ).toString();
  		case XAException.XAER_RMFAIL: return new StringBuffer().append( msg).append( "  Resource manager is unavailable." ).toString();
  		case XAException.XAER_PROTO: return new StringBuffer().append( msg).append( "Routine was invoked in an inproper context." ).toString();
  		case XAException.XAER_INVAL: return new StringBuffer().append( msg).append( "Invalid arguments were given." ).toString();
  		case XAException.XAER_NOTA: return new StringBuffer().append( msg).append( "The XID is not valid." ).toString();
  		case XAException.XAER_RMERR: return new StringBuffer().append( msg).append( "A resource manager error has occurred in the transaction branch." ).toString();
  		case XAException.XAER_ASYNC: return new StringBuffer().append( msg).append( "There is an asynchronous operation already outstanding." ).toString();
  		// Codes without a case here, such as the XA_RB rollback codes, get only the prefix with no
  		// description.
  		default: return msg;
    }   
  }
  
}
