package application;

import core.AbstractGui;

import java.awt.Component;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Palette of the available modules, grouped in levels (categories). A module is added to the circuit by
 * dragging its leaf onto the circuit area: the leaf exports the name of the module class as a string.
 */
@SuppressWarnings("serial")
public class ModuleTree extends JTree
{
	/** node to which the new levels and leaves are added */
	private DefaultMutableTreeNode currentNode;

	/**
	 * Contents of a node: the module class name, icon and tool tip are null for the root and the levels.
	 */
	private static class ModuleTreeEntry
	{
		private final String moduleClassName;
		private final ImageIcon icon;
		private final String displayName;
		private final String toolTip;

		private ModuleTreeEntry(String moduleClassName, ImageIcon icon, String displayName, String toolTip)
		{
			this.moduleClassName = moduleClassName;
			this.icon = icon;
			this.displayName = displayName;
			this.toolTip = toolTip;
		}

		@Override
		public String toString()
		{
			return displayName;
		}
	}

	/**
	 * Creates a tree with only its root.
	 *
	 * @param rootName name shown by the root
	 * @param rootToolTip tool tip of the root
	 */
	public ModuleTree(String rootName, String rootToolTip)
	{
		super(new DefaultMutableTreeNode(new ModuleTreeEntry(null, null, rootName, rootToolTip)));
		currentNode = (DefaultMutableTreeNode) getModel().getRoot();
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		ToolTipManager.sharedInstance().registerComponent(this);

		setCellRenderer(new DefaultTreeCellRenderer()
		{
			@Override
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
					boolean leaf, int row, boolean hasFocus)
			{
				super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
				ModuleTreeEntry entry = (ModuleTreeEntry) ((DefaultMutableTreeNode) value).getUserObject();
				if (entry.icon != null) setIcon(entry.icon);
				setToolTipText(entry.toolTip);
				return this;
			}
		});

		setDragEnabled(true);
		setTransferHandler(new TransferHandler()
		{
			@Override
			public int getSourceActions(JComponent c)
			{
				return COPY;
			}

			@Override
			protected Transferable createTransferable(JComponent c)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) getLastSelectedPathComponent();
				if (node == null) return null;
				String moduleClassName = ((ModuleTreeEntry) node.getUserObject()).moduleClassName;
				return (moduleClassName == null) ? null : new StringSelection(moduleClassName);
			}
		});
	}

	/**
	 * Adds a level under the current one, and makes it the current level.
	 *
	 * @param levelName name shown by the level
	 */
	public void enterLevel(String levelName)
	{
		currentNode = addChild(new ModuleTreeEntry(null, null, levelName, null));
	}

	/**
	 * Makes the parent of the current level the current level.
	 */
	public void exitLevel()
	{
		currentNode = (DefaultMutableTreeNode) currentNode.getParent();
	}

	/**
	 * Adds a module leaf to the current level.
	 *
	 * @param moduleClassName name of the module class, exported when the leaf is dragged
	 * @param iconFileName name of the icon file, in the images folder
	 * @param displayName name shown by the leaf
	 * @param toolTip tool tip of the leaf
	 */
	public void addNode(String moduleClassName, String iconFileName, String displayName, String toolTip)
	{
		addChild(new ModuleTreeEntry(moduleClassName, AbstractGui.getFileImageIcon(iconFileName), displayName, toolTip));
	}

	/**
	 * Expands the root and the levels directly under it.
	 */
	public void expandTopLevel()
	{
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
		expandPath(new TreePath(root));
		for (int i = 0; i < root.getChildCount(); i++)
			expandPath(new TreePath(((DefaultMutableTreeNode) root.getChildAt(i)).getPath()));
	}

	private DefaultMutableTreeNode addChild(ModuleTreeEntry entry)
	{
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(entry);
		((DefaultTreeModel) getModel()).insertNodeInto(node, currentNode, currentNode.getChildCount());
		return node;
	}
}
