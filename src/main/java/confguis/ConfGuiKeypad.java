/*
 * Configures a ModuleKeypad: the column count joins the inherited module group, while a separate
 * "Layout" group holds the key number radix, key and number colors, key width and height, and the
 * gap between keys. A single button labelled "0" previews the key color, number color and size;
 * its combo box listeners restyle it directly before running checkChanges. Values flow from module
 * to combo boxes in updateGui and back in updateElementData, where the column count and the layout
 * data are handed over in two calls, while checkChanges and areThereChanges compare every combo
 * box against the module.
 */
package confguis;

import core.AbstractGui;
import core.DynamicGroupLayoutPanel;
import core.Module;

import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComboBox;

import modules.ModuleKeypad;

/**
 * The configuration-GUI for the {@link modules.ModuleKeypad ModuleKeypad}.<br>
 * A {@code JComboBox} to set the number of {@code Keypad} columns.
 * Two {@code JComboBox}es to select the key color, and the number (or letter) color.
 * A {@code JButton} with the selected settings.
 * @see ConfGuiModule
 */
public class ConfGuiKeypad extends ConfGuiModule {
	
	// CONSTANTS
	private static final int MIN_KEY_SIZE= 20;
	/**
	 * Key width and height choices start at 20 and step by 5 toward the bound 100, giving 20, 25,
	 * 30 and so on; gap choices start at 0 and step by 2 toward the bound 40.
	 */
	private static final int MAX_KEY_SIZE= 100;
	private static final int KEY_SIZE_STEP= 5;
	private static final int MIN_KEY_GAP= 0;
	private static final int MAX_KEY_GAP= 40;
	private static final int KEY_GAP_STEP= 2;
	
	private JComboBox<Integer> numberOfColumnsComboBox;
	/**
	 * Protected so subclasses can add rows to the layout group; null until initComponents has run.
	 */
	protected DynamicGroupLayoutPanel layoutGroup;
	private JComboBox<String> numberRadixComboBox;
	private JComboBox<String> keyColorComboBox;
	private JComboBox<String> keyNumberColorComboBox;
	/**
	 * Only a preview: updateElementData reads the combo boxes, not this button.
	 */
	private JButton keyButton;
	private JComboBox<Integer> keyWidthComboBox;
	private JComboBox<Integer> keyHeightComboBox;
	private JComboBox<Integer> keyGapComboBox;
	
	
	public ConfGuiKeypad( Module module ) { super( module ); }
	
	@Override
	public ModuleKeypad getBaseModule() { return ( (ModuleKeypad) super.getBaseModule() ); }
	
	@Override
	protected void initComponents() {
		super.initComponents();
		// Column choices start at 1, with the module's maximum line or column count as upper
		// bound.
		numberOfColumnsComboBox= getNewCenteredComboBox( getIntegerArray( 1, getBaseModule().getMaxNUmberOfLinesColumns() ) );
		numberOfColumnsComboBox.addActionListener( event -> checkChanges() );
		getModuleGroup().gotoNextLine();
		getModuleGroup().addLabel( "Number of keypad columns" );
		getModuleGroup().addComponent( numberOfColumnsComboBox );
		// Layout panel
		layoutGroup= new DynamicGroupLayoutPanel( false, true, "Layout" );
		// Key number radix
		numberRadixComboBox= getNewCenteredComboBox( new String[] {"Decimal", "Hexadecimal"} );
		// The radix is compared with equals against the module's stored string, so these two
		// labels must match what the module keeps.
		numberRadixComboBox.addActionListener( event -> checkChanges() );
		layoutGroup.addLabel( "Key numbers in" );
		layoutGroup.addComponent( numberRadixComboBox );
		// Key color
		keyColorComboBox= getNewCenteredComboBox( AbstractGui.BasicColors.getColorArray() );
		// The listener refers to keyButton, which is created just below; it only runs on a later
		// selection, by which time the button exists.
		keyColorComboBox.addActionListener( event -> {
			keyButton.setBackground( AbstractGui.BasicColors.getColor( (String) keyColorComboBox.getSelectedItem() ) );
			checkChanges();
		} );
		keyButton= new JButton( "0" );
		layoutGroup.gotoNextLine();
		layoutGroup.addLabel( "Key color" );
		layoutGroup.addComponent( keyColorComboBox );
		layoutGroup.addHorizontalGap( 60 );
		layoutGroup.addComponent( keyButton );
		// Number text color
		keyNumberColorComboBox= getNewCenteredComboBox( AbstractGui.BasicColors.getColorArray() );
		keyNumberColorComboBox.addActionListener( event -> {
			keyButton.setForeground( AbstractGui.BasicColors.getColor( (String) keyNumberColorComboBox.getSelectedItem() ) );
			checkChanges();
		} );
		layoutGroup.gotoNextLine();
		layoutGroup.addLabel( "Key number color" );
		layoutGroup.addComponent( keyNumberColorComboBox );
		// Key width
		keyWidthComboBox= getNewCenteredComboBox( getIntegerArray( MIN_KEY_SIZE, MAX_KEY_SIZE, KEY_SIZE_STEP ) );
		// Reads both width and height so the preview keeps the other dimension; keyHeightComboBox
		// is assigned further down, so this must not fire before initComponents ends. setBounds
		// resizes the button at once and pack refits the dialog to the new size.
		keyWidthComboBox.addActionListener( event -> {
			keyButton.setPreferredSize( new RealDimension( (Integer) keyWidthComboBox.getSelectedItem(), (Integer) keyHeightComboBox.getSelectedItem() ) );
			keyButton.setBounds( new Rectangle( keyButton.getLocation(), keyButton.getPreferredSize() ) );
			pack();
			checkChanges();
		} );
		layoutGroup.gotoNextLine();
		layoutGroup.addLabel( "Key width" );
		layoutGroup.addComponent( keyWidthComboBox );
		// Key height
		keyHeightComboBox= getNewCenteredComboBox( getIntegerArray( MIN_KEY_SIZE, MAX_KEY_SIZE, KEY_SIZE_STEP ) );
		keyHeightComboBox.addActionListener( event -> {
			keyButton.setPreferredSize( new RealDimension( (Integer) keyWidthComboBox.getSelectedItem(), (Integer) keyHeightComboBox.getSelectedItem() ) );
			keyButton.setBounds( new Rectangle( keyButton.getLocation(), keyButton.getPreferredSize() ) );
			pack();
			checkChanges();
		} );
		layoutGroup.gotoNextLine();
		layoutGroup.addLabel( "Key height" );
		layoutGroup.addComponent( keyHeightComboBox );
		// Key gap
		keyGapComboBox= getNewCenteredComboBox( getIntegerArray( MIN_KEY_GAP, MAX_KEY_GAP, KEY_GAP_STEP ) );
		keyGapComboBox.addActionListener( event -> checkChanges() );
		layoutGroup.gotoNextLine();
		layoutGroup.addLabel( "Gap between keys" );
		layoutGroup.addComponent( keyGapComboBox );
		// add to main panel
		getMainPanel().gotoNextLine();
		getMainPanel().addComponent( layoutGroup );
	}
	
	@Override
	public void updateGui() {
		ModuleKeypad module= getBaseModule();
		this.numberOfColumnsComboBox.setSelectedItem( module.getNColumns() );
		this.numberRadixComboBox.setSelectedItem( module.getKeyNumberRadix() );
		this.keyColorComboBox.setSelectedItem( module.getKeyColor() );
		this.keyNumberColorComboBox.setSelectedItem( module.getKeyNumberColor() );
		this.keyWidthComboBox.setSelectedItem( module.getKeyWidth() );
		this.keyHeightComboBox.setSelectedItem( module.getKeyHeight() );
		this.keyGapComboBox.setSelectedItem( module.getKeyGap() );
		// key button
		keyButton.setMargin( new Insets( 0, 0, 0, 0 ) );
		// The preview is set straight from the module here rather than relying on the combo box
		// listeners.
		keyButton.setPreferredSize( new RealDimension( module.getKeyWidth(), module.getKeyHeight() ) );
		keyButton.setBackground( AbstractGui.BasicColors.getColor( module.getKeyColor() ) );
		keyButton.setForeground( AbstractGui.BasicColors.getColor( module.getKeyNumberColor() ) );
		keyButton.setSelected( false );
		super.updateGui();
	}
	
	@Override
	protected boolean updateElementData() {
		ModuleKeypad module= getBaseModule();
		// Columns are changed first, then all layout settings go together in one call, in the
		// order radix, key color, number color, width, height, gap.
		module.changeNColumns( (Integer) this.numberOfColumnsComboBox.getSelectedItem() );
		module.changeKeypadLayoutData( (String) numberRadixComboBox.getSelectedItem(),
				(String) keyColorComboBox.getSelectedItem(), (String) keyNumberColorComboBox.getSelectedItem(),
				(Integer) keyWidthComboBox.getSelectedItem(), (Integer) keyHeightComboBox.getSelectedItem(),
				(Integer) keyGapComboBox.getSelectedItem() );
		return super.updateElementData();
	}
	
	@Override
	public void checkChanges() {
		ModuleKeypad module= getBaseModule();
		// Each comparison marks only its own combo box; the superclass then handles the inherited
		// ones.
		checkChangedComponentColors( this.numberOfColumnsComboBox, ( module.getNColumns() != (Integer) this.numberOfColumnsComboBox.getSelectedItem() ) );
		checkChangedComponentColors( this.numberRadixComboBox, !module.getKeyNumberRadix().equals( (String) this.numberRadixComboBox.getSelectedItem() ) );
		checkChangedComponentColors( this.keyColorComboBox, !module.getKeyColor().equals( (String) this.keyColorComboBox.getSelectedItem() ) );
		checkChangedComponentColors( this.keyNumberColorComboBox, !module.getKeyNumberColor().equals( (String) this.keyNumberColorComboBox.getSelectedItem() ) );
		checkChangedComponentColors( this.keyWidthComboBox, ( module.getKeyWidth() != (Integer) this.keyWidthComboBox.getSelectedItem() ) );
		checkChangedComponentColors( this.keyHeightComboBox, ( module.getKeyHeight() != (Integer) this.keyHeightComboBox.getSelectedItem() ) );
		checkChangedComponentColors( this.keyGapComboBox, ( module.getKeyGap() != (Integer) this.keyGapComboBox.getSelectedItem() ) );
		super.checkChanges();
	}
	
	@Override
	protected boolean areThereChanges() {
		ModuleKeypad module= getBaseModule();
		// Returns at the first field that differs from the module, in the same order as
		// checkChanges; the superclass is only asked when all seven match.
		if ( module.getNColumns() != (Integer) this.numberOfColumnsComboBox.getSelectedItem() ) return true;
		if ( !module.getKeyNumberRadix().equals( (String) this.numberRadixComboBox.getSelectedItem() ) ) return true;
		if ( !module.getKeyColor().equals( (String) this.keyColorComboBox.getSelectedItem() ) ) return true;
		if ( !module.getKeyNumberColor().equals( (String) this.keyNumberColorComboBox.getSelectedItem() ) ) return true;
		if ( module.getKeyWidth() != (Integer) this.keyWidthComboBox.getSelectedItem() ) return true;
		if ( module.getKeyHeight() != (Integer) this.keyHeightComboBox.getSelectedItem() ) return true;
		if ( module.getKeyGap() != (Integer) this.keyGapComboBox.getSelectedItem() ) return true;
		if ( super.areThereChanges() ) return true;
		return false;
	}
	
}
