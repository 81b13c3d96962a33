/*
 * Text field for an int in base 10 or 16, keeping at most its column count of digits. Its document
 * filters each insertion by the field's radix, which the inner class reads from the enclosing
 * field at insertion time. setValue and getValue convert with that same radix.
 */
package simguis;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class NumberField extends JTextField
{

  int radix;

  // ********************************************************************
  public NumberField( int value, int radix, int size, int alignment )
  // ********************************************************************
  {
      super( size );
      // Set before setValue, so the document's first insertion sees the right radix.
      this.radix = radix;
      setHorizontalAlignment( alignment );
      setValue( value );
  }

  public int getValue()
  {
      // Empty or unparsable text reads as 0.
      try  { return Integer.parseInt( getText(), radix ); }
      catch(  java.lang.Exception e) { return 0; }
  }

  /**
   * The text passes through the document filter, so a negative value, whose minus sign neither
   * radix accepts, leaves the field empty; lowercase hex letters are uppercased.
   */
  public void setValue( int value ) {  setText( Integer.toString( value, radix ) );  }

  @Override
  protected Document createDefaultModel()
  {  return new NumberDocument();  }

  // ********************************************************************
  protected class NumberDocument extends PlainDocument
  // ********************************************************************
  {
    @Override
    public void insertString( int offs, String str, AttributeSet a )
                            throws BadLocationException
    {
        final char[] source = str.toUpperCase().toCharArray();
        // getColumns is the enclosing field's column count, which caps the digits kept.
        final int charCount = Math.min( source.length,getColumns() );

        switch( radix )
        {
            case 10:    for( int i = 0; i < charCount; i++ )
                            if( ! Character.isDigit(source[i]) ) return;
                        break;
            case 16:    for( int i = 0; i < charCount; i++ )
                            if( ! Character.isDigit(source[i]) )
                                if( ! Character.isLetter(source[i]) || source[i] < 'A' || source[i] > 'F' )
                                    return;
                        break;
            // Any other radix rejects every insertion, so the field stays empty.
            default:    return;
        }
        // Overflow drops leading characters so that the newest typed digits stay; with 4 columns,
        // "1234" plus "5" at the end becomes "2345".
        if( offs+charCount > getColumns() )
            { remove( 0, offs+charCount-getColumns() );
              offs = getColumns()-charCount;
            }
        super.insertString( offs,new String(source,0,charCount),a );
        if( getLength() > getColumns() )
            remove( getColumns(),getLength()-getColumns() );
    }
  }

}
