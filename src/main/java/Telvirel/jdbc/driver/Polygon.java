package Telvirel.jdbc.driver;

import java.sql.SQLException;

/**
 * Polygon geometry made up of LineString elements.
 */
public class Polygon extends GeometryList
{
     
    /**
     * Creates an empty Polygon.
     * 
     * @throws SQLException
     */
    public Polygon() throws SQLException
    { super(3,0); }
     
     
    /**
     * Reads a Polygon from the data sent by the server.
     * 
     * @param iscIn
     *            protocol stream holding the server data
     * @throws SQLException
     */
    Polygon (cmProtocol iscIn) throws SQLException
    {
        // The element count read from the stream becomes capacity and sets how many LineStrings
        // follow.
        super(3,iscIn.readIntE());

        // skip the 4-byte header padding
        iscIn.rSkip(4);
        LineString p;

        // Each LineString consumes its own bytes from the stream, so the elements must be read in
        // order.
        for ( int i=0; i < capacity ; i++ )
        {
            p = new LineString(iscIn);
            super.add(i,p);
            mGeometrySize+= p.getSize();
            resetMBR(p);
        }
    }

    /**
     * Builds a Polygon from the given LineString elements.
     * 
     * @param lines
     * @throws SQLException
     */
    public Polygon(LineString[] lines) throws SQLException
    {
        super(3, lines.length);
        LineString p;

        // Every entry of lines must be non-null, since getSize() is called on each one.
        for ( int i=0; i < capacity ; i++ )
        {
            p = lines[i];

            super.add(i,p);
            mGeometrySize+= p.getSize();
            resetMBR(p);
        }        
    }
    
    /**
     * Parses a Polygon from its text form, a comma separated list of LineStrings.
     * 
     * @param geometryAsString
     *            text form of the geometry
     * @throws SQLException
     */
    public Polygon(String geometryAsString) throws SQLException
    {
        super(3);

        // Input is trimmed and upper-cased before the optional leading type name is stripped.
        String str = geometryAsString.trim().toUpperCase();

        if ( str.startsWith(mGeometryName) == true)
            str = str.substring(mGeometryName.length()).trim();

        aTokenizer aTk = new aTokenizer(aTokenizer.removePara(str),',');

        // Capacity follows the token count, so one LineString is built per comma-separated token.
        setSize(aTk.size());

        LineString p;
        for ( int i=0; i < capacity ; i++ )
        {
            p = new LineString(aTk.getToken(i));
            mGeometrySize+= p.getSize();
            
            add(p);
            resetMBR(p);
        }
    }

    public boolean equals(Object o)
    {
       // only another Polygon can be equal
       if (o instanceof Polygon )
       {	
          Polygon l = (Polygon)o;
          if ( l.size() != this.size() ) return false;

          // compare the elements one by one
          for (int i = 0; i < this.size(); i++)
          {
              // Elements are compared by position, so the same rings in another order are not
              // equal.
              if ( this.get(i).equals(l.get(i)) == false) return false;
          }
          return true;
          
       }
       else
          return false;
    }

    /**
     * Deep copy: every LineString is cloned; returns null if building the new Polygon throws
     * SQLException.
     */
    public Object clone()
    {
        try { 
            LineString[] ary = new LineString[this.size()];
            for (int i = 0;i < this.size();i++) {
                ary[i] = (LineString)(((LineString)this.get(i)).clone());
            }
           return new Polygon(ary);
        }catch (SQLException se)
        { return null; }
    }
    
    /**
     * Elements are joined with commas and nothing else; three rings give "a,b,c".
     */
    public String toString()
    {
        StringBuffer ret = new StringBuffer();

        int i;
        for (i = 0; i < this.size()-1 ; i++)
        {    
            ret.append(this.get(i).toString());
            ret.append(',');
        }
        if (this.size() > 0) ret.append(this.get(i).toString());
        return ret.toString();
    }
     
    /**
     * Writes the count, 4 padding bytes, then each LineString: the layout the stream constructor
     * reads.
     */
    void writeSelf(cmProtocol iscOut) throws SQLException
    {
        iscOut.writeIntE(this.size());
        // 4-byte header padding
        iscOut.wSkip(4);

        for (int i = 0; i < this.size() ; i++)
        {
            ((LineString)this.get(i)).writeSelf(iscOut);
        }
    }


}
