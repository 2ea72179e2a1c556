/*
 * Shows property blocks as one option page, one block at a time in a stacked area, with a category
 * combo to switch between the visible blocks. configChanged sets each block's visibility from its
 * dependency bits and the new build config, then layout rebuilds the combo and the top control
 * from the visible blocks. Applying runs every block's doRun in array order. With bCreateInfo set,
 * edits in any block refresh a read-only text box with the joined values of the visible blocks.
 */
package com.alrarix.tools.ide.qde.internal.ui.pages;

import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import org.eclipse.cdt.ui.dialogs.AbstractCOptionPage;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class PropertyContainer extends AbstractCOptionPage implements IMakeConfigChangeListener, ModifyListener {
	// data members
	private Image image;
	protected PropertyBlock[] blocks; // property blocks
	private boolean bCreateInfo; // display the build options as information
	private Composite composite; // the client area of the tab page
	private Composite compCategory;
	Combo cmbCategory;
	private Text txtOptions;
	Composite stackArea;
	StackLayout stackLayout;

	// constructor
	public PropertyContainer(String name, Image image, PropertyBlock[] blocks, boolean bCreateInfo) {
		super(name);
		this.image = image;
		this.blocks = blocks;
		this.bCreateInfo = bCreateInfo;
	}

	// internal access
	PropertyBlock[] getBlocks() {
		return blocks;
	}

	// overridden parent methods
	public Image getImage() {
		if (image != null)
			return image;
		else if (blocks.length > 0)
			return blocks[0].getImage();
		return null;
	}

	public void createControl(Composite parent) {
		// client
		composite = ControlFactory.createComposite(parent, 1);

		// category
		compCategory = ControlFactory.createComposite(composite, 2);
		((GridLayout) compCategory.getLayout()).makeColumnsEqualWidth = false;

		ControlFactory.createLabel(compCategory, "Category"); //$NON-NLS-1$
		cmbCategory = new Combo(compCategory, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		cmbCategory.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cmbCategory.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// get the selected category
				String selection = cmbCategory.getText();
				// layout stores each block as combo data keyed by its title, so the selected title
				// maps back to the block whose control goes on top; two blocks with the same title
				// share one key, and the later one wins.
				stackLayout.topControl = ((PropertyBlock) cmbCategory.getData(selection)).getControl();
				stackArea.layout();
			}
		});

		// separate category from other fields
		ControlFactory.createSeparator(compCategory, 2);

		// stack area
		stackArea = new Composite(composite, 1);
		stackArea.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_VERTICAL | GridData.GRAB_HORIZONTAL));
		stackLayout = new StackLayout();
		stackArea.setLayout(stackLayout);

		// create property blocks
		for (int i = 0; i < blocks.length; i++)
			blocks[i].createControl(stackArea);
		if (blocks.length > 0)
			stackLayout.topControl = blocks[0].getControl();

		// if creating build info
		if (bCreateInfo) {
			// create separator
			ControlFactory.createSeparator(composite, 1);

			// create multiline, multloptions text box
			txtOptions = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.BORDER);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			// A zero width hint keeps the wrapping text from widening the grid column to fit its
			// content, while the height hint reserves 50 pixels.
			gd.widthHint = 0;
			gd.heightHint = 50;
			txtOptions.setLayoutData(gd);

			// connect to property blocks
			for (int i = 0; i < blocks.length; i++)
				blocks[i].addModifyListener(this);
		}

		// return control
		setControl(composite);
	}

	/**
	 * Only visible blocks are checked, so a hidden block with bad input does not fail the page; an
	 * empty block array is valid.
	 */
	public boolean isValid() {
		for (int i = 0; i < blocks.length; i++)
			if (blocks[i].isVisible() && !blocks[i].isValid())
				return false;
		return true;
	}

	public void performApply(IProgressMonitor monitor) {
		doRun(monitor);
	}

	public void performDefaults() {
	}

	public void doRun(IProgressMonitor monitor) {
		for (int i = 0; i < blocks.length; i++)
			blocks[i].doRun(monitor);
	}

	/**
	 * A value of "*" means that level is not chosen, and it never hides a block. Example: a block
	 * with dependency level 6 (file and variant bits) and a key with file "*", variant "*" and a
	 * named platform passes the first two checks but is hidden, since 6 & 1 is 0.
	 */
	public void configChanged(final BuildConfig newKey) {
		// get values
		String platform = newKey.getPlatform();
		String debugMode = newKey.getVariant();
		String fileName = newKey.getFile();

		// update dependency
		for (int i = 0; i < blocks.length; i++) {
			// init bVisible
			boolean bVisible = true;
			// get the property block
			int nDependOn = blocks[i].getDependencyLevel();
			// decide bVisible: 4 = file, 2 = variant, 1 = platform level
			if (!fileName.equals("*") && (nDependOn & 4) == 0) //$NON-NLS-1$
				bVisible = false;
			else if (!debugMode.equals("*") && (nDependOn & 2) == 0) //$NON-NLS-1$
				bVisible = false;
			else if (!platform.equals("*") && (nDependOn & 1) == 0) //$NON-NLS-1$
				bVisible = false;
			// set bVisible
			blocks[i].setVisible(bVisible);
			blocks[i].configChanged(newKey);
		}

		// rebuild the category list
		layout();
	}

	/**
	 * Visible blocks are added in array order, so combo item 0 and the top control are the same
	 * block; with none visible the top control is null and the stack shows nothing. The combo row
	 * shows only when at least two categories are listed.
	 */
	public void layout() {
		Control firstVisible = null;
		cmbCategory.removeAll();
		for (int i = 0; i < blocks.length; i++)
			if (blocks[i].isVisible()) {
				if (firstVisible == null)
					firstVisible = blocks[i].getControl();
				cmbCategory.add(blocks[i].getTitle());
				cmbCategory.setData(blocks[i].getTitle(), blocks[i]);
			}
		stackLayout.topControl = firstVisible;
		stackArea.layout();
		if (cmbCategory.getItemCount() > 1) {
			// show category combo
			cmbCategory.select(0);
			compCategory.setVisible(true);
			stackArea.layout();
		} else
			compCategory.setVisible(false);
		// show combo?

		// update UI
		compCategory.setVisible(cmbCategory.getItemCount() > 1);
		composite.layout();
	}

	/**
	 * Unlike isValid, this checks hidden blocks too, and &= calls every block's isValid rather
	 * than stopping at the first false.
	 */
	public boolean setComplete() {
		boolean bRet = true;
		for (int i = 0; i < blocks.length; i++)
			bRet &= blocks[i].isValid();
		return bRet;
	}

	/**
	 * Forces one visibility onto every block, overriding what configChanged set for each.
	 */
	public void setVisible(boolean visible) {
		// update self UI
		composite.setVisible(visible);
		// update block UI
		for (int i = 0; i < blocks.length; i++)
			blocks[i].setVisible(visible);
	}

	public boolean isVisible() {
		for (int i = 0; i < blocks.length; i++)
			if (blocks[i].isVisible())
				return true;
		return false;
	}

	/**
	 * Runs only when bCreateInfo registered this page as listener, which is also when txtOptions
	 * exists. Values are joined by single spaces, so "-O2" and "-g" give "-O2 -g".
	 */
	public void modifyText(ModifyEvent e) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < blocks.length; i++)
			if (blocks[i].isVisible()) {
				if (s.length() > 0)
					s.append(' ');
				s.append(blocks[i].getSingleValuesList(null));
			}
		// set text
		txtOptions.setText(s.toString());
	}
}
