/*
 * Adds a default assembly program path to the external-clock module panel, kept in a text field
 * that updateGui loads from the module and updateElementData writes back. The path can be typed,
 * picked with the browse button's file chooser, or set by dropping a file on the field.
 * checkChanges marks the field as changed when it differs from the module's stored path, and as
 * valid when it is empty or names an existing file. areThereChanges and areChangesValid add the
 * same two tests to the superclass results.
 */
package confguis;

import assembler.IParser;

import core.AbstractGui;
import core.ModuleProcessor;

import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileNameExtensionFilter;

import simguis.DropTargetStringsFiles;

import toolbars.AbstractToolBar;

/**
 * The configuration panel of a processor module.
 *
 */
public class ConfGuiModuleProcessor extends ConfGuiModuleWithExternalClock
{
    protected JTextArea programFilePathTextArea;

	protected AbstractToolBar.ToolBarButton browseButton;

	/**
	 * Constructs the ConfGuiModuleProcessor instance associated to the given module.
	 * 
	 * @param processor the module of the simulation.
	 */
	public ConfGuiModuleProcessor(ModuleProcessor processor)
	{
		super(processor);
	}

	@Override
	public ModuleProcessor getBaseModule()
	{
		return (ModuleProcessor)super.getBaseModule();
	}

	@Override
	protected void initComponents()
	{
		super.initComponents();

		moduleGroup.gotoNextLine();
		moduleGroup.addLabel("Default assembly program file:");

		browseButton = new AbstractToolBar.ToolBarButton(null,"loadAsm.png","loadAsmDisabled.png","Choose default assembly program",true);
		browseButton.addActionListener(event ->
		{
		    ModuleProcessor module = getBaseModule();

		    IParser parser = module.getParser();
		    // The field is read when the button is clicked, so it can be created after this
		    // listener. An empty path gives a File that does not exist, which sends the chooser to
		    // a fallback directory.
		    File startingFile = new File(programFilePathTextArea.getText());

		    JFileChooser chooser;

		    if (startingFile.exists())
		        chooser = new JFileChooser(startingFile);
		    else {
		        // Fallback order: the circuit file's directory first, then the simulator jar's
		        // directory when no circuit directory is known.
		        String startingDirectoryPath = applicationGui.getCircuitFileDirectory();
		        if (startingDirectoryPath == null)
		            startingDirectoryPath = applicationGui.getSimulatorJarDirectory();
		        chooser = new JFileChooser(startingDirectoryPath);
		    }

		    // Only files with the module parser's extension are listed, so the filter follows
		    // whichever parser the processor uses.
		    chooser.setFileFilter(new FileNameExtensionFilter(parser.getExtExplain(),parser.getExt()));

		    // Cancelling or closing the dialog gives null, which leaves the field's text as it
		    // was.
		    File file = (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) ? chooser.getSelectedFile() : null;

		    if (file != null)
		        programFilePathTextArea.setText(file.getAbsolutePath());

		});
		moduleGroup.addComponent(browseButton);
		moduleGroup.gotoNextLine(2);

		programFilePathTextArea = new AbstractGui.CheckedTextArea("",1,35,false,false);
		// Dropping a file replaces the field's text with its absolute path, in the same way as
		// choosing it with the browse button.
		programFilePathTextArea.setDropTarget(new DropTargetStringsFiles(new FileNameExtensionFilter("Assembly Files","asm"))
		{
		    @Override
		    protected synchronized boolean isDragAcceptable(File file, Point dropPoint)
		    {
		        return true;
		    }
		    @Override
		    protected synchronized void processFile(File file,Point dropPoint)
		    {
		        programFilePathTextArea.setText(file.getAbsolutePath());
		    }
		});

		moduleGroup.addComponent(createCheckedScrollPane(programFilePathTextArea,21,30));
	}

	@Override
	public void updateGui()
	{
	    programFilePathTextArea.setText(getBaseModule().getProgramFilePathName());

		super.updateGui();
	}

	@Override
	protected boolean updateElementData()
	{
	    // The text is stored exactly as typed; the existence check is made only in
	    // areChangesValid, before this runs.
	    getBaseModule().setProgramFilePathName(programFilePathTextArea.getText());

		return super.updateElementData();
	}

	protected boolean hasProgramFileChanged()
	{
	    // This is a plain string comparison, so two different spellings of the same file still
	    // count as a change.
	    return (!getBaseModule().getProgramFilePathName().equals(programFilePathTextArea.getText()));
	}

	@Override
	public void checkChanges()
	{
	    // For example, an empty field or the path of an existing file is shown as valid, while a
	    // path to a missing file is shown as invalid.
	    checkComponentColors(programFilePathTextArea,hasProgramFileChanged(),
	            programFilePathTextArea.getText().isEmpty() || Files.exists(Paths.get(programFilePathTextArea.getText())));
		super.checkChanges();
	}

	@Override
	protected boolean areThereChanges()
	{
		if (!super.areThereChanges() && !hasProgramFileChanged())
			return false;

		return true;
	}

	@Override
	protected boolean areChangesValid()
	{
		// An empty path is accepted and means no default program is set.
		if (super.areChangesValid() &&
		        (programFilePathTextArea.getText().isEmpty() || Files.exists(Paths.get(programFilePathTextArea.getText()))))
			return true;

		return false;
	}
}
