/*
 * Collects the settings for combining an IFS image with an optional IPL file and EFS images into
 * one new image, and stores them in an ImageCombineProperties object. The constructor picks the
 * IFS image from the selected image names. createDialogArea then builds three groups, each
 * switched on or off by its own check box, and fills their controls from that IFS image's current
 * values. When OK is pressed, okPressed reads the controls back into the properties object, which
 * callers get from getProperties once the dialog has closed. The dialog area reads from the IFS
 * image, so the selection needs to include at least one.
 */
package com.alrarix.tools.ide.builder.internal.ui;

import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.core.utils.PathProcessor;
import com.alrarix.tools.ide.builder.core.utils.SizedNumberConverter;
import com.alrarix.tools.ide.builder.internal.core.build.ImageCombineProperties;
import com.alrarix.tools.ide.builder.internal.core.images.EfsImage;
import com.alrarix.tools.ide.builder.internal.core.images.IfsImage;
import com.alrarix.tools.ide.builder.internal.ui.properties.ImagePropertySource;
import com.alrarix.tools.ide.builder.ui.SystemBuilderUIPlugin;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.swt.FileLabel;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Acts as the verify listener for the IPL file field, so text typed or chosen there is rewritten
 * before it is inserted.
 */
public class CombineNewImageDlg extends TitleAreaDialog implements VerifyListener {
		private IBuilderModel 			model;
		/**
		 * The first IFS image found among the selected names; it supplies every default value and
		 * the ifsName written on OK.
		 */
		private IfsImage 				ifs;
		private String[]				selectedImageNames;
		
		private Composite 				iplPanel;
		private Composite 				efsPanel;
		private Composite 				finalPanel;
		
		private FileLabel				iplFile;
		private Combo					iplPad;
		private Combo					efsAlign;
		private CheckboxTableViewer		efsImages;
		private Text					finalOffset;
		private Combo					finalFormat;
		/**
		 * Created on the first verify event and reused for every later one.
		 */
		private PathProcessor			pathProcessor;
		
		/**
		 * Filled only in okPressed; until then it holds whatever defaults ImageCombineProperties
		 * has.
		 */
		ImageCombineProperties properties;
		
		public CombineNewImageDlg(IBuilderModel model, String[] selectedImageNames, Shell parentShell) {
			super(parentShell);
			this.model = model;
			// The loop stops at the first IFS image, so any later IFS images in the selection are
			// ignored.
			for (int i = 0; i < selectedImageNames.length; i++) {
				IBuilderImage image = model.getImage(selectedImageNames[i]);
				if (image instanceof IfsImage) {
					this.ifs = (IfsImage)image;
					break;
				}				
			}
			this.selectedImageNames = selectedImageNames;
			properties = new ImageCombineProperties();
		}

		protected Control createDialogArea(Composite parent) {
			Composite panel = new Composite(parent, SWT.NONE);
			panel.setLayout(new GridLayout());
			panel.setLayoutData(new GridData(GridData.FILL_BOTH));

			String iplName = ifs.getIpl();
			// The IPL group starts checked only when the IFS image already names an IPL file,
			// meaning the name is neither null nor empty.
			boolean combineWithIpl = iplName != null && iplName.length() > 0;
			iplPanel = createGroup(panel, "Add IPL", combineWithIpl);
			iplFile = new FileLabel(iplPanel, SWT.NONE);
			iplFile.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			((GridData)iplFile.getLayoutData()).horizontalSpan = 2;
			iplFile.setText("Filename:");
			iplFile.setFilename(iplName);
			iplFile.addVerifyListener(this);

			Label label = new Label(iplPanel, SWT.NONE);
			label.setText("Pad IPL to:");
			String sIplPad = SizedNumberConverter.toSizedNumber(ifs.getIplPad());
			// When the converter returns null or an empty string, the combo falls back to the
			// first alignment option.
			if (sIplPad == null || sIplPad.length() == 0) {
				sIplPad = ImagePropertySource.alignmentOptions[0];
			}
			iplPad = ControlFactory.createSelectCombo(iplPanel, ImagePropertySource.alignmentOptions, sIplPad, SWT.BORDER | SWT.DROP_DOWN);

			// Arrays.asList gives a fixed-size list, so it is copied into an ArrayList; otherwise
			// the iterator's remove below would throw UnsupportedOperationException.
			List aEfsImages = new ArrayList(Arrays.asList(model.getImages("efs")));
			List aEfsImageNames = new ArrayList();
			List aEfsPreselectedImages = new ArrayList();
			// Only EFS images built for the same CPU architecture as the IFS can be combined
			for (Iterator i = aEfsImages.iterator(); i.hasNext();) {
				EfsImage image = (EfsImage)i.next();
				if (!image.getCpuArch().equals(ifs.getCpuArch())) {
					i.remove();
				} else {
					aEfsImageNames.add(image.getName());
				}
			}
			// Only the size of this list is used, to decide whether the EFS group starts checked;
			// its entries are not checked in the viewer, and this list is not filtered by CPU
			// architecture.
			for (int i = 0; i < selectedImageNames.length; i++) {
				IBuilderImage image = model.getImage(selectedImageNames[i]);
				if (image.getType().equals("efs")) {
					aEfsPreselectedImages.add(image);
				}
			}
			
			boolean combineWithEfs = aEfsPreselectedImages.size() > 0;			
			efsPanel = createGroup(panel, "Append EFS", combineWithEfs);
			label = ControlFactory.createLabel(efsPanel, "Select file systems to be included into combined image");
			((GridData)label.getLayoutData()).horizontalSpan = 2;
			efsImages = ControlFactory.createListViewer(efsPanel, (String[])aEfsImageNames.toArray(new String[aEfsImageNames.size()]), SWT.DEFAULT, 50, GridData.FILL_BOTH);
			((GridData)efsImages.getTable().getLayoutData()).horizontalSpan = 2;

			label = new Label(efsPanel, SWT.NONE);
			label.setText("Alignment:");
			String sEfsAlign = SizedNumberConverter.toSizedNumber(ifs.getEfsAlign());
			if (sEfsAlign == null || sEfsAlign.length() == 0) {
				sEfsAlign = ImagePropertySource.alignmentOptions[0];
			}
			efsAlign = ControlFactory.createSelectCombo(efsPanel, ImagePropertySource.alignmentOptions, sEfsAlign, SWT.BORDER | SWT.DROP_DOWN);

			int nFinalOffset = ifs.getOffset();
			String sFinalFormat = ifs.getImageFormat();
			// The final processing group always starts checked.
			boolean doFinalProcessing = true;

			finalPanel = createGroup(panel, "Final Processing", doFinalProcessing);

			label = ControlFactory.createLabel(finalPanel, "Offset:");
			finalOffset = ControlFactory.createTextField(finalPanel);
			// The offset is shown as hex with a "0x" prefix, so an offset of 4096 appears as "0x1000".
			finalOffset.setText("0x" + Integer.toHexString(nFinalOffset));

			label = ControlFactory.createLabel(finalPanel, "Format:");
			// An empty or missing format falls back to the first entry of combineImageFormat.
			if (sFinalFormat == null || sFinalFormat.length() == 0) {
				sFinalFormat = ImagePropertySource.combineImageFormat[0];
			}
			finalFormat = ControlFactory.createSelectCombo(finalPanel, ImagePropertySource.combineImageFormat, sFinalFormat);

			return panel;
		}

		protected void configureShell(Shell newShell) {
			newShell.setText("Create new image");
			super.configureShell(newShell);
		}

		// Builds a titled group whose content area is enabled/disabled by a check box beside it
		protected  Composite createGroup(Composite parent, String title, boolean enabled) {
			Composite container = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout();
			layout.numColumns = 2;
			container.setLayout(layout);
			container.setLayoutData(new GridData(GridData.FILL_BOTH));

			// SWT.NO_FOCUS keeps the check box out of keyboard focus.
			Button checkBox = new Button(container, SWT.NO_FOCUS | SWT.CHECK);
			checkBox.setSelection(enabled);
			GridData layoutData = new GridData();
			layoutData.verticalAlignment = GridData.BEGINNING;
			checkBox.setLayoutData(layoutData);
			
			Group group = new Group(container, SWT.NONE);
			group.setText(title);
			group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			group.setLayout(new GridLayout());
			
			Composite area = new Composite(group, SWT.NONE);
			area.setLayout(new GridLayout());
			((GridLayout)area.getLayout()).numColumns = 2;
			area.setLayoutData(new GridData(GridData.FILL_BOTH));
			area.setEnabled(enabled);

			// The area is stored on the check box, so the shared listener can find the area to
			// enable from the event's widget alone.
			checkBox.setData(area);
			checkBox.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						Button checkBox = (Button)e.widget;
						Composite area = (Composite)checkBox.getData();
						area.setEnabled(checkBox.getSelection());
					}
				}
			);
			area.setEnabled(enabled);
			return area;
		}

		public void verifyText(VerifyEvent e) {
			// The PathProcessor is built from the model's project, so the project must be
			// available the first time text is verified.
			if (pathProcessor == null) {
				IProject project = model.getProject();
				QNXIdePlugin.getQnxTarget(project);
				project.getLocation().toString();
				pathProcessor = new PathProcessor(project);
			}
			// Replacing e.text changes the text that actually gets inserted into the field.
			e.text = pathProcessor.makeVariablePath(e.text);
		}
		
        protected void okPressed() {
        	// The combo text is parsed as a sized number and written back as lowercase hex with a
        	// "0x" prefix; for example, text that parses to 4096 is stored as "0x1000".
        	properties.efsAlignment = new StringBuffer("0x").append(Long.toHexString(SizedNumberConverter.parseSizedNumber(efsAlign.getText()))).toString();
    		Object[] checkedElements = efsImages.getCheckedElements();
    		// The array is sized to the checked count, so it is a zero-length array rather than
    		// null when nothing is checked.
    		properties.efsNames = new String[checkedElements.length];
    		if (checkedElements.length != 0) {
    			properties.efsEnable = true;
    			for (int i = 0; i < checkedElements.length; i++) {
    				properties.efsNames[i] = (String)checkedElements[i]; 
    			}
    		} else {
    			properties.efsEnable = false;
    		}
    		properties.finalFormat = finalFormat.getText();
    		// Unlike the alignment and pad values, the offset is stored exactly as typed, without
    		// parsing or reformatting.
    		properties.finalOffset = finalOffset.getText();
    		properties.ifsName = ifs.getName();
    		properties.iplFileName = iplFile.getFilename();
    		properties.iplPadSize = new StringBuffer("0x").append(Long.toHexString(SizedNumberConverter.parseSizedNumber(iplPad.getText()))).toString();
    		
    		// Both enable flags come from the field contents, not from the group check boxes: an
    		// empty IPL filename or final format turns that step off.
    		properties.iplEnable = properties.iplFileName.length() > 0;
    		properties.finalEnable = properties.finalFormat.length() > 0;
    		
        	// The base class closes the dialog with the OK return code only after every property
        	// has been set.
        	super.okPressed();
        }

		/**
		 * Holds the user's choices only after the dialog was closed with OK; after Cancel,
		 * okPressed never ran and the fields keep their defaults.
		 */
		public ImageCombineProperties getProperties() {
			return properties;
		}

		public void create() {
			// The title, image and message are set after super.create() because the title area
			// controls exist only once the dialog has been created.
			super.create();
			setTitle("QNX System Builder");
			setTitleImage(SystemBuilderUIPlugin.getDefault().getImage("system_builder"));
			setMessage("Specify combine image parameters");
		}

}
