/*
 * Draws one seven-segment digit from seven image-based radio buttons placed at fixed coordinates
 * on a panel with no layout manager. The constructor builds and positions the buttons, orders them
 * in an array so that bit i of a segment pattern drives segments[i], and then blanks the display.
 * setState maps a 4-bit value through a 16-entry pattern table, setSegmentsState lights segments
 * from a raw pattern, and clearSegments disables them all. Each segment's look follows its state:
 * the disabled icon for a cleared digit, the selected icon for a lit segment and the neutral icon
 * for an unlit one.
 */
package simguis;

import application.Globals;

import core.AbstractGui;

import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultButtonModel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

public class HexaDisplay extends JPanel implements Globals
{

    private JRadioButton[] segments;
    private JRadioButton top;
    private JRadioButton topRight;
    private JRadioButton bottomRight;
    private JRadioButton bottom;
    private JRadioButton bottomLeft;
    private JRadioButton topLeft;
    private JRadioButton middle;
    private int[] hexaDisplaySegments;

    public HexaDisplay( String zColor, String onColor )
    {
        super();
        setLayout( null );

        // Two hand-tuned layouts; the coordinates go through AbstractGui.realSize in
        // createSegment, and the vertical bars overlap the horizontal ones at the corners.
        if( Globals.isScreenSmall() ) {
            top = createSegment("top",   0,       0,       65, 10);
            topRight = createSegment("right", 55,  0,       10, 65);
            bottomRight = createSegment("right", 55,  65,   10, 65);
            bottom = createSegment("bottom",  0,    120,   65, 10);
            bottomLeft = createSegment("left", 0,       65,     10, 65);
            topLeft = createSegment("left", 0,       0,         10, 65);
            middle = createSegment("middle",0,      57, 65, 14);

            setPreferredSize(new AbstractGui.RealDimension(66,131));
        } else {
            top = createSegment("top",   0,       0,       64, 10);
            topRight = createSegment("right", 54,  0,       10, 64);
            bottomRight = createSegment("right", 54,  64,   10, 64);
            bottom = createSegment("bottom",  0,    118,   64, 10);
            bottomLeft = createSegment("left", 0,       64,     10, 64);
            topLeft = createSegment("left", 0,       0,         10, 64);
            middle = createSegment("middle",0,      57, 64, 14);

            setPreferredSize(new AbstractGui.RealDimension(65,129));
        }

        add(top);
        add(topRight);
        add(bottomRight);
        add(bottom);
        add(bottomLeft);
        add(topLeft);
        add(middle);

        // One seven-segment pattern per hexadecimal digit, at indexes 0 to 15; setSegmentsState
        // reads only bits 0 to 6 of each.
        hexaDisplaySegments = new int[] {
            0x7E, 0x30, 0x6D, 0x79, 0x33, 0x5B, 0x5F, 0x70, 0x7F, 0x7B,
            0x77, 0x1F, 0x4E, 0x3D, 0x4F, 0x47
        };

        // Bit 0 of a pattern drives the middle bar and bit 6 the top bar; changing this order
        // changes every digit drawn.
        segments = new JRadioButton[7];
        segments[6] = top;
        segments[5] = topRight;
        segments[4] = bottomRight;
        segments[3] = bottom;
        segments[2] = bottomLeft;
        segments[1] = topLeft;
        segments[0] = middle;

        // Starts blank, with the icons loaded for the given colors and all segments disabled.
        reset(zColor,onColor);
    }

    public HexaDisplay (){
        this("Black_White","Red");
    }

    public void reset(String zColor, String onColor) {
        changeColor(zColor,onColor);
        clearSegments();
    }

    /**
     * Disabled buttons show their disabled icon, so the whole digit takes the zColor images
     * whatever the previous pattern was.
     */
    public void clearSegments() {
        for( int i=0; i<segments.length;i++)  {
            segments[i].setSelected(false);
            segments[i].setEnabled ( false );
        }
    }

    public void setState( int value )
    {
        // Only the low four bits choose the pattern, so 0x1A shows the same digit as 0xA, and
        // negative values also land in 0 to 15.
        setSegmentsState( hexaDisplaySegments[ value & 0x0F ] );
    }

    /**
     * Consumes the pattern from its low bit upward with an unsigned shift; bits above bit 6 are
     * ignored.
     */
    public void setSegmentsState( int sevenSegmentsValue ) {
        for( int i=0; i<segments.length;i++) {
            segments[i].setEnabled ( true );
            segments[i].setSelected( ( sevenSegmentsValue & 1 ) == 1);
            sevenSegmentsValue >>>= 1;
        }
    }


    private JRadioButton createSegment(String position, int x,int y,int width, int height)
    {
        JRadioButton segment = new JRadioButton();
        // DefaultButtonModel replaces the radio button's toggle model, so a click does not flip
        // the selected state; only setSegmentsState and clearSegments change it.
        segment.setModel( new DefaultButtonModel() );
        segment.setBounds( AbstractGui.realSize(x),AbstractGui.realSize(y),AbstractGui.realSize(width),AbstractGui.realSize(height) );
        segment.setBorder( BorderFactory.createEmptyBorder( 0, 0, 0, 0 ) );
        segment.setContentAreaFilled( false );
        segment.setFocusPainted( false );
        segment.setFocusable( false );
        segment.setHorizontalAlignment( SwingConstants.CENTER );
        segment.setMargin( new Insets( 0, 0, 0, 0 ) );
        segment.setRequestFocusEnabled( false );
        segment.setVerifyInputWhenFocusTarget( false );
        // Neutral icon, shown when the segment is enabled but not selected; the colored icons are
        // added later by changeSegmentColor.
        segment.setIcon( AbstractGui.getFileImageIcon( "bars","bar_neutral_"+position.toLowerCase()+".png" ) );
        // On press, the pressed icon is set to the icon currently showing, so clicking a segment
        // leaves its look unchanged.
        segment.addMouseListener( new MouseAdapter()
        {   @Override
            public void mousePressed( MouseEvent evt)
            {   if( segment.isEnabled() )
                    if( segment.isSelected() )
                        segment.setPressedIcon( segment.getSelectedIcon() );
                    else
                        segment.setPressedIcon( segment.getIcon() );
            }
        });
        return segment;
    }

    public void changeColor(String zColor,String onColor)
    {
        changeSegmentColor(top        ,"top",  zColor,onColor);
        changeSegmentColor(topRight   ,"right",zColor,onColor);
        changeSegmentColor(bottomRight,"right",zColor,onColor);
        changeSegmentColor(bottom     , "bottom",zColor,onColor);
        changeSegmentColor(bottomLeft , "left",  zColor,onColor);
        changeSegmentColor(topLeft    , "left",  zColor,onColor);
        changeSegmentColor(middle     , "middle",zColor,onColor);

    }
    /**
     * Colors are lowercased into the image name while position is used as given, so zColor
     * "Black_White" with "top" gives bar_black_white_top.png.
     */
    private void changeSegmentColor(JRadioButton segment, String position,String zColor,String onColor)
    {
        segment.setDisabledIcon( AbstractGui.getFileImageIcon("bars","bar_"+zColor.toLowerCase()+"_"+ position +".png" ) );
        segment.setSelectedIcon( AbstractGui.getFileImageIcon("bars","bar_"+onColor.toLowerCase()+"_"+ position +".png" ) );
    }

}
