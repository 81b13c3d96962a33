/*
 * Shows a memory module as a scrollable, editable grid: an address column, sixteen hexadecimal
 * data columns, a blank separator column and sixteen character columns showing the same sixteen
 * words. The panel registers itself with the memory module and wraps a MemoryTable, whose model
 * reads and writes the module directly through getValue and setValue, so the table holds no copy
 * of memory. reset rebuilds the model and its column setup, while refresh and refreshRow only tell
 * the view to redraw from the module. The model's setColumnsWidth attaches editors, renderers and
 * widths to each column.
 */
package simguis;

import application.Globals;

import core.AbstractGui;
import core.ApplicationController;

import extensions.ModuleExtensionMemory;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.DefaultCellEditor;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class MemoryTablePanel extends JPanel
// ********************************************************************
{
  /**
   * Words per row: it is the count of hex columns, the count of character columns and the address
   * step between rows.
   */
  public static final int DATA_N_COLUMNS      = 16;

  protected ApplicationController applicationController;
  private MemoryTable memTable;
  private JScrollPane jScrollPane;

  // ********************************************************************
  public MemoryTablePanel( ModuleExtensionMemory addrMemory, ApplicationController appController )
  // ********************************************************************
  {
    applicationController = appController;
    addrMemory.setMemoryTablePanel( this );
    jScrollPane = new JScrollPane();
    setLayout(new BorderLayout());
    memTable = new MemoryTable(addrMemory);
    jScrollPane.setViewportView(memTable);
    add(jScrollPane, BorderLayout.CENTER);
  }

  // ********************************************************************
  public void reset()
  // ********************************************************************
  {  if( memTable!=null )
        memTable.reset();
  }

  // ********************************************************************
  public void refresh()
  // ********************************************************************
  {  if( memTable!=null )
      memTable.refresh();
  }

  // ********************************************************************
  public void refreshRow( int row  )
  // ********************************************************************
  {  if( memTable!=null )
        memTable.refreshRow( row );
  }

  // ********************************************************************
  public class MemoryTable extends JTable
  // ********************************************************************
  {
    private ModuleExtensionMemory addressableMemory;
    private MemoryTableModel memTableModel;

    // ********************************************************************
    public MemoryTable( ModuleExtensionMemory addrMemory )
    // ********************************************************************
    {
      addressableMemory  = addrMemory;
      // Column widths are set explicitly in setColumnsWidth, so automatic resizing is turned off.
      setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
      setCellSelectionEnabled( true );
      setIntercellSpacing( new Dimension( 0,0 ) );
      setShowGrid( false );
      reset();
    }
    /**
     * Returning true sizes the table to the viewport width, so the scroll pane shows no horizontal
     * scroll bar.
     */
    @Override
    public boolean getScrollableTracksViewportWidth() { return true; }

    // ********************************************************************
    public void reset()
    // ********************************************************************
    {
      // A fresh model rereads the address and word widths from the module; column setup must
      // follow setModel, because setModel recreates the table's columns and drops their editors
      // and widths.
      memTableModel = new MemoryTableModel( addressableMemory );
      setModel( memTableModel );
      memTableModel.setColumnsWidth( this );
    }
    
    // ********************************************************************
    public void refresh()
    // ********************************************************************
    {  memTableModel.fireTableDataChanged();  }
    
    // ********************************************************************
    public void refreshRow( int row )
    // ********************************************************************
    { memTableModel.fireTableRowsUpdated( row,row ); }

  }


  /**
   * Sizes in design units, passed through AbstractGui.realSize; setColumnsWidth multiplies the hex
   * and character widths by the digit or character count of a word.
   */
  protected static final int ADDRESS_WIDTH_PIXELS  = AbstractGui.realSize(70);
  protected static final int HEX_DIGIT_WIDTH_PIXELS= AbstractGui.realSize(10);
  protected static final int CHAR_WIDTH_PIXELS     = AbstractGui.realSize(10);
  protected static final int MIN_COLUMN_WIDTH_PIXELS=AbstractGui.realSize(10);
  protected static final int LINE_HEIGTH_PIXELS     =AbstractGui.realSize(16);

  // ********************************************************************
  public class MemoryTableModel extends AbstractTableModel
  // ********************************************************************
  {
    private static final String MIDDLE_DOT="\u00B7";
    private static final int MAX_VISIBLE_LINES = 32;

    private ModuleExtensionMemory  addressableMemory;
    private String      columnNames[] ;
    private int         nRows,
                        maxAddress,
                        addressColumnNHexDigits,
                        dataColumnNHexDigits,
                        dataColumnNChars;

    // ********************************************************************
    public MemoryTableModel( ModuleExtensionMemory addrMemory )
    // ********************************************************************
    {
      final int addressNBits = addrMemory.getAddressNBits();
      maxAddress = Globals.maxValueNBits(addressNBits);

      addressableMemory  = addrMemory;
      // Counts round up: an 18-bit address needs 5 hex digits, and a 16-bit word part needs 4
      // digits and 2 characters.
      addressColumnNHexDigits = (int) Math.ceil(addressNBits / 4.0);
      dataColumnNHexDigits    = (int) Math.ceil(addrMemory.getWordPartNBits() / 4.0);
      dataColumnNChars        = (int) Math.ceil(dataColumnNHexDigits / 2.0);
      // One row per 16 addresses, always a power of two; a memory with fewer addresses than one
      // row still gets one row, whose cells past maxAddress show blank.
      nRows = 1 << Math.max( 0,addressNBits - Globals.log2floor(DATA_N_COLUMNS) );

      // Layout of the 34 columns: 0 is the address, 1 to 16 are hex data named 0 to F, 17 is the
      // separator, and 18 to 33 are characters named 0 to F again.
      columnNames = new String[ 1+DATA_N_COLUMNS+1+DATA_N_COLUMNS ];
      columnNames[0] = "Address";
      for( int i = 1; i <= DATA_N_COLUMNS; i++ )
           columnNames[ i ] = Integer.toHexString(i-1).toUpperCase();
      columnNames[DATA_N_COLUMNS+1] = " ";
      for(int i=DATA_N_COLUMNS+2; i<columnNames.length; i++ )
          columnNames[ i ] = Integer.toHexString(i-DATA_N_COLUMNS-2).toUpperCase();
    }

    @Override
    public String getColumnName( int col ) { return  columnNames[col]; }
    @Override
    public int getRowCount() { return nRows; }
    @Override
    public int getColumnCount() { return 1+DATA_N_COLUMNS+1+DATA_N_COLUMNS;  }
    @Override

    public Object getValueAt(int row, int col)
    {
      // Address of the row's first word, zero-padded; with 3 address digits, row 5 shows 050.
      if( col == 0 ) return  rightJustify( Integer.toHexString( row*DATA_N_COLUMNS),
                                           addressColumnNHexDigits );
      // Hex columns show the word at addressOf(row,col); cells past maxAddress in the last row are
      // blank.
      if( col <= DATA_N_COLUMNS )
          if( addressOf(row,col) > maxAddress ) return " ";
          else
              return rightJustify( Integer.toHexString( addressableMemory.getValue(addressOf(row,col),1,true) ).trim(),
                                   dataColumnNHexDigits );
      if( col == DATA_N_COLUMNS+1 ) return " ";

      // Shifts a character column onto its hex column number, so column 18 reads the same word as
      // column 1.
      col -= DATA_N_COLUMNS+1;
      if( addressOf(row,col) > maxAddress ) return " ";
      int value= addressableMemory.getValue(addressOf(row,col),1,true);
      String temp="";
      // Bytes are taken low first and prepended, so the text reads high byte first: with 2
      // characters, 0x4142 gives "AB"; control characters show as a middle dot.
      for( int i=0; i<dataColumnNChars; i++ )
      {
          char c = (char)(value & 0xFF);
          temp = (isPrintableAscii(c)?String.valueOf(c):MIDDLE_DOT)+temp;
          value >>>= 8;
      }
      return temp;
    }

    /**
     * Hex columns start at 1, so row 2, column 5 is address 2*16+4 = 36.
     */
    public int addressOf( int row, int col ) { return row*DATA_N_COLUMNS + col-1; }

    @Override
    public boolean isCellEditable(int row, int col)
    // ********************************************************************
    {
        // Every data and character cell is editable; the address and separator columns are not.
        return col==0 || col==DATA_N_COLUMNS+1 ? false : true;
    }

    @Override
    // ********************************************************************
    public void setValueAt(Object value, int row, int col)
    // ********************************************************************
    {
      // In a character column, each typed character becomes one byte with the first character in
      // the high byte, so "AB" stores 0x4142 for a 2-character word.
      if( col > DATA_N_COLUMNS ) {
        if( addressOf(row,col-DATA_N_COLUMNS-1) > maxAddress ) return;
        String text = value.toString();
        int hexValue = 0;
        for( int i=0; i<dataColumnNChars; i++ ) {
           hexValue <<= 8;
           hexValue +=  text.charAt(i);
        }
        addressableMemory.setValue(addressOf(row,col-DATA_N_COLUMNS-1),1,hexValue,true);
      }
      else {
        if( addressOf(row,col) > maxAddress ) return;
        // Hex text that parseInt refuses leaves memory unchanged, yet the cell updates below still
        // fire.
        try { addressableMemory.setValue(addressOf(row,col),1,Integer.parseInt( value.toString(),16 ),true); }
        catch( NumberFormatException e ) { }
      }
      // For a character edit, the second call redraws the matching hex cell, keeping both views of
      // the word in step.
      fireTableCellUpdated( row,col );
      fireTableCellUpdated( row,col-DATA_N_COLUMNS-1 );
    }

    public int getDataColumnNHexDigits() { return dataColumnNHexDigits; }


    protected String rightJustify( String text, int width )
    { while( width-text.length() > 0 ) {
          text = "0"+text;
          width--;
      }
      return text.toUpperCase();
    }

    protected boolean isPrintableAscii( char c )
    {
        // Any char that is not an ISO control character counts as printable, including those above
        // 0x7F.
        return !Character.isISOControl(c);
    }

    public int setupColumn(MemoryTable memTable, int i, int preferredWidth, int minWidth,
                           TableCellEditor cellEditor, TableCellRenderer cellRenderer )
    {
      TableColumn mycolumn = memTable.getColumnModel().getColumn(i);
      mycolumn.setCellRenderer( cellRenderer );
      mycolumn.setPreferredWidth(preferredWidth);
      mycolumn.setMinWidth(minWidth);
      if( cellEditor != null )
        mycolumn.setCellEditor(cellEditor);
      // The extra 5 pixels per column are added to the table's preferred width on top of the
      // column's own width.
      return preferredWidth + 5;
      }

    public void setColumnsWidth(MemoryTable memTable)
    {
        int preferredTableWidth = 0;

        // With radix 16, NumberField accepts only hexadecimal digits, at most one word's digit
        // count; CharField is sized to the word's character count.
        NumberField hexField= new NumberField( 0,16,dataColumnNHexDigits,SwingConstants.CENTER );
        CharField charField = new CharField( dataColumnNChars, SwingConstants.CENTER );
        // One editor instance is shared by all sixteen columns of its kind.
        DefaultCellEditor hexEditor = new DefaultCellEditor(hexField);
        DefaultCellEditor charEditor = new DefaultCellEditor(charField);

        DefaultTableCellRenderer centerRenderer= new DefaultTableCellRenderer();
        centerRenderer.setHorizontalAlignment( SwingConstants.CENTER );

        // For the address column
        preferredTableWidth+=setupColumn(memTable,0,ADDRESS_WIDTH_PIXELS,MIN_COLUMN_WIDTH_PIXELS,
                                         null,centerRenderer);
        // For all the hexadecimal columns
        for( int i=1; i<=DATA_N_COLUMNS; i++ )
             preferredTableWidth +=
                 setupColumn( memTable,i,dataColumnNHexDigits*HEX_DIGIT_WIDTH_PIXELS,MIN_COLUMN_WIDTH_PIXELS,
                               hexEditor,centerRenderer );

        // The separator column is two characters wide and gets no editor, since isCellEditable
        // refuses it.
        preferredTableWidth += setupColumn(memTable,DATA_N_COLUMNS+1,2*CHAR_WIDTH_PIXELS,MIN_COLUMN_WIDTH_PIXELS,
                                               null,centerRenderer);

        // For all the ascii columns
        for( int i=DATA_N_COLUMNS+2; i<1+DATA_N_COLUMNS+1+DATA_N_COLUMNS; i++ )
             preferredTableWidth +=
                 setupColumn( memTable,i,dataColumnNChars*CHAR_WIDTH_PIXELS,MIN_COLUMN_WIDTH_PIXELS,
                               charEditor,centerRenderer );

        // The viewport shows at most 32 rows; smaller memories get a shorter viewport with no
        // empty rows.
        int preferredTableHeight = LINE_HEIGTH_PIXELS*Math.min(MAX_VISIBLE_LINES, getRowCount());
        memTable.setPreferredScrollableViewportSize(
                         new Dimension(preferredTableWidth,  preferredTableHeight));
     }
   }
}
