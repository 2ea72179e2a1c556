package com.alrarix.tools.ide.qde.internal.ui.pages;

import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

// This class allows to choose a project type and describe its consequences
// Using this class do following:
//1 include the class instance to a composite
//2 set a default type
//3 add a modify listener or use getType() at the end of the wizard
public class ProjectTypeControlBlock {

	private Composite composite;
	private Composite typeBlock;
	private Combo cmbType;
	private Label description;

	/**
	 * Each value is also a message key suffix: "ProjectTypeControlBlock.<value>" gives the combo
	 * label and "<value>_description" the description text.
	 */
	public static final String application = "application";
	public static final String static_library = "Static_library";
	public static final String shared_library = "Shared_library";
	public static final String shared_static = "Shared_Static";
	public static final String static_staticForShared = "Static_StaticForShared";
	public static final String dll = "Dll";
	public static final String generic = "generic";
	private String[] options;

	// create a composite with a combo and its description
	public Composite createControl(Composite parent) {
		// The default option list leaves out generic.
		return createControl(parent, new String[] {
			ProjectTypeControlBlock.application,
			ProjectTypeControlBlock.static_library,
			ProjectTypeControlBlock.shared_library,
			ProjectTypeControlBlock.shared_static, 
			ProjectTypeControlBlock.static_staticForShared,
			ProjectTypeControlBlock.dll 
		});
	}

	/**
	 * Combo entries follow the order of options, so a combo index maps directly to options[index].
	 */
	public Composite createControl(Composite parent, String[] options) {
		composite = ControlFactory.createComposite(parent, 1);
		typeBlock = ControlFactory.createCompositeEx(composite, 2, false,
				GridData.FILL_BOTH);
		// When the block is resized, the description is re-wrapped to the combo's new width.
		typeBlock.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				resizeDescription();
			}
		});
		((GridLayout) typeBlock.getLayout()).marginWidth = 0;
		this.options = options;
		ControlFactory.createLabel(typeBlock, "Type");
		cmbType = ControlFactory.createSelectCombo(typeBlock, "", null);
		for (int i = 0; i < options.length; i++) {
			cmbType.add(Messages
					.getString("ProjectTypeControlBlock." + options[i]));
		}
		((GridData) cmbType.getLayoutData()).grabExcessHorizontalSpace = true;
		cmbType.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// change the description
				int nSelectedIndex = cmbType.getSelectionIndex();
				// The index is -1 when the text changes with no item selected; in that case the
				// description is left as it is.
				if (nSelectedIndex >= 0) {
					String message = Messages
							.getString("ProjectTypeControlBlock."
									+ ProjectTypeControlBlock.this.options[nSelectedIndex]
									+ "_description");
					description.setText(message);
					resizeDescription();
					// The description's height may change, so the parent is laid out again.
					composite.getParent().layout();
				}
			}
		});

		// the description starts with no width; resizeDescription() sizes it later
		description = ControlFactory.createWrappedLabel(composite, "", -1, -1);
		((GridData) description.getLayoutData()).widthHint = 0;
		return composite;
	}

	final void resizeDescription() {
		Rectangle r = cmbType.getBounds();
		// The description is measured with the combo's width as the wrap limit.
		Point p = description.computeSize(r.width, -1, true);
		GridData gd = (GridData) description.getLayoutData();
		gd.widthHint = p.x; // horizontal size of the combo
		gd.heightHint = p.y;
		composite.getParent().layout(true);
	}

	// must be called after createControl
	public void setSelection(String optionToSelect) {
		// Before createControl, or for an unknown option, this does nothing and the selection
		// stays as it was.
		if (options != null) {
			for (int i = 0; i < options.length; i++) {
				if (options[i].equals(optionToSelect)) {
					cmbType.select(i);
					return;
				}
			}
		}
	}

	// must be called after createControl in order to make the modification avail.!
	public void addModifyListener(ModifyListener listener) {
		cmbType.addModifyListener(listener);
	}

	public void removeModifyListener(ModifyListener listener) {
		cmbType.removeModifyListener(listener);
	}

	// get a value of the combo
	public int getType() {
		int nType = 0;
		String selection = options[cmbType.getSelectionIndex()];
		if (ProjectTypeControlBlock.application.equals(selection))
			nType = 1;
		else if (ProjectTypeControlBlock.static_library.equals(selection))
			nType = 2;
		else if (ProjectTypeControlBlock.shared_library.equals(selection))
			nType = 4;
		else if (ProjectTypeControlBlock.shared_static.equals(selection))
			nType = 6;
		else if (ProjectTypeControlBlock.static_staticForShared
				.equals(selection))
			nType = 10;
		else if (ProjectTypeControlBlock.dll.equals(selection))
			nType = 16;
		else if (ProjectTypeControlBlock.generic.equals(selection))
			nType = 0;
		return nType;
	}

	public void setVisible(boolean bVisible) {
		composite.setVisible(bVisible);
	}
}
