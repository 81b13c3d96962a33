/*
 * Arranges components in rows on a panel using Swing's GroupLayout. Each row is a horizontal
 * sequential group inside one parallel group, paired with a vertical parallel group inside one
 * sequential group, so a component added to both sits on the current row. Rows are created lazily:
 * the first gap or component opens the first row, and gotoNextLine opens each further row.
 */
package core;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DynamicGroupLayoutPanel extends JPanel {
	
	private static final int DEFAULT_HORIZONTAL_GAP = 20; 
	private static final int DEFAULT_VERTICAL_GAP   = 10; 
	
	private GroupLayout					dynamicPanelLayout;
	private GroupLayout.ParallelGroup	horizontalParGroup;		// each instance in this group is a sequence of components and spaces on the same row (a line)
	private GroupLayout.SequentialGroup	horizontalSeqGroup;		// the components and spaces of the current line
	private GroupLayout.SequentialGroup	verticalSeqGroup;
	private GroupLayout.ParallelGroup	verticalParGroup;
	/**
	 * Stays true until the first gap or component is added, which is when the first row is opened;
	 * before that no row groups exist to add into.
	 */
	private boolean						firstComponent;
	private boolean						verticallyCentered;
	private boolean 					borderPadding;
	
	
	public DynamicGroupLayoutPanel( boolean horizontallyCentered, boolean verticallyCentered ) {
		dynamicPanelLayout = new GroupLayout(this);
		setLayout(dynamicPanelLayout);
		firstComponent = true;
		this.verticallyCentered = verticallyCentered;
		borderPadding = true;
		dynamicPanelLayout.setAutoCreateGaps(true);
		dynamicPanelLayout.setAutoCreateContainerGaps(borderPadding);
		
		// create the main group with centered or leading alignment
		horizontalParGroup = dynamicPanelLayout.createParallelGroup( horizontallyCentered ? GroupLayout.Alignment.CENTER : GroupLayout.Alignment.LEADING );
		verticalSeqGroup   = dynamicPanelLayout.createSequentialGroup();
		dynamicPanelLayout.setHorizontalGroup(horizontalParGroup);
		dynamicPanelLayout.setVerticalGroup(verticalSeqGroup);
	}

	
	public DynamicGroupLayoutPanel( boolean horizontallyCentered, boolean verticallyCentered, String borderTitle ) {
		this( horizontallyCentered, verticallyCentered );
		setBorder( BorderFactory.createTitledBorder( borderTitle ) );
	}
	
	
	/**
	 * Container gaps change at any time, but the first row's top gap is chosen from this flag only
	 * when that row opens, so call this before adding anything.
	 */
	public void setBorderPadding( boolean borderPadding ) {
		this.borderPadding = borderPadding;
		dynamicPanelLayout.setAutoCreateContainerGaps(borderPadding);
	}
	
	
	/**
	 * Both groups are created together because the horizontal sequence and the vertical parallel
	 * group are the same row seen in two directions, and later additions go into both.
	 */
	private void createNewLine( int verticalGapHeight ) {
		
		
		// add a vertical gap
		verticalSeqGroup.addGap( AbstractGui.realSize(verticalGapHeight) );
		
		// prepare the next line
		horizontalSeqGroup = dynamicPanelLayout.createSequentialGroup();
		horizontalParGroup.addGroup( horizontalSeqGroup );
		verticalParGroup = dynamicPanelLayout.createParallelGroup( verticallyCentered ? GroupLayout.Alignment.CENTER : GroupLayout.Alignment.LEADING );
		verticalSeqGroup.addGroup( verticalParGroup );
	}
	
	
	private void createNewLine() {
		createNewLine( DEFAULT_VERTICAL_GAP );
	}
	
	
	public void addHorizontalGap( int horizontalGapWidth ) {
		if( firstComponent ) {
			firstComponent = false;
			// create the first line
			createNewLine( borderPadding ? DEFAULT_VERTICAL_GAP : 0 );
		}
		horizontalSeqGroup.addGap( AbstractGui.realSize(horizontalGapWidth) );		
	}
	
	
	public void addHorizontalSeparator() {
		addHorizontalGap( DEFAULT_HORIZONTAL_GAP );
	}
	
	
	public void addComponent( Component component ) {
		internalAddComponent( component, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE );
	}
	
	
	public void addComponent( Component component, int preferredWidth ) {
		internalAddComponent( component, AbstractGui.realSize(preferredWidth), GroupLayout.PREFERRED_SIZE );
	}
	
	
	/**
	 * Minimum and maximum are pinned to the preferred size, so components keep their size when the
	 * panel grows. With PREFERRED_SIZE as the middle value the component's own preferred size is
	 * used; the width overload passes a width converted by AbstractGui.realSize instead.
	 */
	private void internalAddComponent( Component component, int preferredWidth, int preferredHeight ) {
		if( firstComponent ) {
			firstComponent = false;
			// create the first line
			createNewLine( borderPadding ? DEFAULT_VERTICAL_GAP : 0 );
		}
		horizontalSeqGroup.addComponent( component, GroupLayout.PREFERRED_SIZE, preferredWidth, GroupLayout.PREFERRED_SIZE );
		verticalParGroup.addComponent( component, GroupLayout.PREFERRED_SIZE, preferredHeight, GroupLayout.PREFERRED_SIZE );
	}
	
	
	/**
	 * Does nothing before anything is added, so calling it first creates no empty row; the first
	 * addition opens the first row instead.
	 */
	public void gotoNextLine( int verticalGapHeight ) {
		if( !firstComponent )
			createNewLine( verticalGapHeight );
	}
	
	
	public void gotoNextLine() {
		if( !firstComponent )
			createNewLine();
	}
	
	
	public void addLabel( String labelText ) {
		addComponent ( new JLabel ( labelText ) );
	}
	
}
