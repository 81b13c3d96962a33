package simguis;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * A text field of a fixed number of characters (the ASCII columns of the memory table): typed characters push
 * the oldest ones out, and the text read back always has that number of characters (padded on the left with 0).
 */
public class CharField extends JTextField
{

  // ********************************************************************
  public CharField( int size, int alignment )
  // ********************************************************************
  {
      super( size );
      setHorizontalAlignment( alignment );
  }

  @Override
  public String getText()
  {
      String text = super.getText();
      // Pads with NUL characters, e.g. 3 columns holding "A" read back as "\0\0A".
      while( text.length() < getColumns() )
          text = '\0' + text;
      return text;
  }

  @Override
  protected Document createDefaultModel()
  {  return new CharDocument();  }

  // ********************************************************************
  protected class CharDocument extends PlainDocument
  // ********************************************************************
  {
    @Override
    public void insertString( int offs, String str, AttributeSet a )
                            throws BadLocationException
    {
        // Null or empty inserts leave the text unchanged.
        if( str == null || str.isEmpty() ) return;
        // A longer insert keeps only its last characters, e.g. 4 columns and "abcdef" keep "cdef".
        if( str.length() > getColumns() )
            str = str.substring( str.length()-getColumns() );
        // Drops n characters from the front and shifts the offset left, e.g. 4 columns, "abcd",
        // type "e" at 4: n = 1, result "bcde".
        if( offs+str.length() > getColumns() && getLength() > 0 )
            { int n = Math.min( getLength(), offs+str.length()-getColumns() );
              remove( 0, n );
              offs -= n;
            }
        super.insertString( Math.max( 0,offs ),str,a );
        // An insert in the middle overflows at the end, e.g. "x" at 1 into "abcd" gives "axbcd",
        // trimmed to "axbc".
        if( getLength() > getColumns() )
            remove( getColumns(),getLength()-getColumns() );
    }
  }

}
