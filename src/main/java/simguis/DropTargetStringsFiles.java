/*
 * Accepts a drag of text or of a file onto a component and passes the dropped item, with its drop
 * position, to subclass hooks. dragEnter reads the data once and checks it against an optional
 * file filter and the isDragAcceptable hooks. It stores the item and the verdict in fields, and
 * dragOver and drop then act only on that stored state. Subclasses override isDragAcceptable,
 * which by default refuses everything, and override processString or processFile to do the work,
 * so the drop handlers see exactly what was approved on entry.
 */
package simguis;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.filechooser.FileFilter;

// ********************************************************************
public abstract class DropTargetStringsFiles extends DropTarget
// ********************************************************************
{

    // ------------------------------
    private FileFilter fileFilter;
    /**
     * Set at drag enter when a file list is dragged, then handed to processFile at drop.
     */
    private File fileDropped;
    private String  stringDropped;
    /**
     * Verdict of the latest dragEnter; dragOver and drop do nothing while it is false.
     */
    private boolean dragAccepted;
    // ------------------------------
    
    
    // ********************************************************************
    public DropTargetStringsFiles( FileFilter filter )
    // ********************************************************************
    {
        super();
        
        fileFilter  = filter;
        // fileDropped is left at its default null until a file drag enters.
        stringDropped   = null;
    }

    // ********************************************************************
    public DropTargetStringsFiles()
    // ********************************************************************
    {
        // A null filter lets every regular file go on to the isDragAcceptable check.
        this( null );
    }
    
    // ********************************************************************
    @Override
    public synchronized void dragEnter( DropTargetDragEvent evt )
    // ********************************************************************
    {
        Point dropPosition = evt.getLocation();
        Transferable tr = evt.getTransferable();    // Obtain the Transferable
        Object       dropObject;

        // If acceptable text or an acceptable file is being dragged, accept the drag, else reject it
        try
        {
            // Text is tested first and the branches are exclusive, so data offering both text and
            // a file list is judged only as text; if that text is refused, the drag is rejected
            // without looking at the files.
            if( tr.isDataFlavorSupported( DataFlavor.stringFlavor ))
            {
                dropObject = tr.getTransferData( DataFlavor.stringFlavor );
                if( dropObject != null && dropObject instanceof String)
                {
                    stringDropped = (String) dropObject;
                    if( isDragAcceptable(stringDropped,dropPosition) ) {
                        evt.acceptDrag( DnDConstants.ACTION_COPY_OR_MOVE );
                        dragAccepted = true;
                        return;
                    }
                }                
            }
            else if( tr.isDataFlavorSupported( DataFlavor.javaFileListFlavor ))
            {
                dropObject = tr.getTransferData( DataFlavor.javaFileListFlavor );
                if( dropObject != null && dropObject instanceof List<?>)
                {
                    List<?> list = (List<?>) dropObject; 
                    if( ! list.isEmpty() )
                    {
                        // Only the first entry of a multi-file drag is considered; the rest are
                        // ignored.
                        Object fileObject = list.get(0);
                        if( fileObject instanceof File )
                        {
                            fileDropped = (File) fileObject;
                            // The file must be an existing regular file (isFile is false for
                            // directories), must pass the filter when one was given, and must then
                            // be approved by the subclass.
                            if( fileDropped != null && fileDropped.isFile() &&
                                ( fileFilter == null || fileFilter.accept(fileDropped)) &&
                                isDragAcceptable(fileDropped,dropPosition) ) {
                                evt.acceptDrag( DnDConstants.ACTION_COPY_OR_MOVE );
                                dragAccepted = true;
                                return;
                            }
                        }
                    }
                }
            }
        }
        catch( UnsupportedFlavorException | IOException ufe ) {}

        // Reached on every path that did not return early, including when reading the data throws,
        // since the empty catch above swallows the exception.
        evt.rejectDrag();
        dragAccepted = false;
    }

    // ********************************************************************
    @Override
    public synchronized void dragOver( DropTargetDragEvent evt )
    // ********************************************************************
    { if( dragAccepted ) evt.acceptDrag( DnDConstants.ACTION_COPY ); }

    // ********************************************************************
    @Override
    public synchronized void drop( DropTargetDropEvent evt )
    // ********************************************************************
    {
        // A drag refused at entry is ignored here, so processString and processFile never receive
        // data that was not approved.
        if( dragAccepted )
        {
            // The flavor tests below repeat dragEnter's order, so the handler chosen matches the
            // field that was filled on entry.
            Transferable tr = evt.getTransferable();     // Obtain the dropped Transferable
            Point dropPosition = evt.getLocation();

            // Hand the string or file remembered at drag enter to the matching handler
            if( tr.isDataFlavorSupported( DataFlavor.stringFlavor ))
                processString( stringDropped,dropPosition);
            else
            if( tr.isDataFlavorSupported( DataFlavor.javaFileListFlavor ))
                processFile( fileDropped,dropPosition);
        }
    }
    
    // ********************************************************************
    protected synchronized void processString( String stringDropped, Point dropPosition ) {}
    // ********************************************************************

    // ********************************************************************
    protected synchronized void processFile( File fileDropped, Point dropPosition ) {}
    // ********************************************************************
    
    // ********************************************************************
    protected synchronized boolean isDragAcceptable( String stringDropped, Point dropPosition )
    // ********************************************************************
    { return false; }

    // ********************************************************************
    protected synchronized boolean isDragAcceptable( File fileDropped, Point dropPosition )
    // ********************************************************************
    { return false; }
    
}
