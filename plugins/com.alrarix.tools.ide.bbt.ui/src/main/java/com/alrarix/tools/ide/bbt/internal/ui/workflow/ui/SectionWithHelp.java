/*
 * Provides the shared two-column frame for a status section: a content grid on the left and a help
 * icon on the right. It also holds the label, progress-bar and refresh code that subclasses build
 * on. A subclass's createContents must first call createContents(numColumns, helpContext), because
 * that creates contentPanel and records columns, and may then call createProgressBarPanel.
 * handleStateChange is the single refresh path. It copies the state's texts and runs a fixed
 * sequence of overridable update hooks that set the color, font and visibility fields. It then
 * applies those values to the labels and lays out every descendant again.
 */
package com.alrarix.tools.ide.bbt.internal.ui.workflow.ui;

import com.alrarix.tools.ide.bbt.internal.ui.workflow.model.IDeviceState;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.model.PropertyState;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.ui.resources.Images;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.ui.PlatformUI;

public abstract class SectionWithHelp extends StatusSection {

	protected Composite contentPanel;
	protected Composite helpPanel;
	protected Composite progressBarPanel;
	
	protected Label titleLbl;
	protected Label statusLbl;

	protected Label messageLbl;
	protected Label messageLbl2;

	protected int columns;
	
	private Label helpLbl;
	
	public SectionWithHelp(DevicePropertiesPanel devicePropertiesPanel, IDeviceState devicePropertiesState) {
		// The section's own grid has 2 columns, which hold contentPanel and helpPanel side by
		// side.
		super(devicePropertiesPanel, devicePropertiesState, 2, DEFAULT_MARGINS);
	}

	protected void createContents(int numColumns, String helpContext) {
		columns = numColumns;
		
		// Registers helpContext with the workbench help system for this composite, so an SWT.Help
		// event on it opens that help topic.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(this, helpContext); 

		contentPanel = new Composite(this, SWT.NONE);
		GridLayout gl = new GridLayout(numColumns, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		contentPanel.setLayout(gl);
		contentPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		helpPanel = new Composite(this, SWT.NONE);
		gl = new GridLayout(1, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		helpPanel.setLayout(gl);
		GridData gd = new GridData(SWT.NONE, SWT.FILL, false, true, 1, 1);
		// The fixed 15 by 16 hint keeps the help column narrow; contentPanel takes the rest of the
		// width because only it grabs horizontal space.
		gd.widthHint = 15;
		gd.heightHint = 16;
		helpPanel.setLayoutData(gd);
		helpLbl = new Label(helpPanel, SWT.NONE);
		helpLbl.setImage(Images.get(1000));
		helpLbl.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		helpLbl.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseUp(MouseEvent e) {
				// Clicking the icon raises the same SWT.Help event that the setHelp registration
				// in createContents answers.
				notifyListeners(SWT.Help, new Event());
			}
		});
		
	}

	@Override
	public void setBackground(Color color) {
		// The child panels and the icon label are recolored along with the composite itself, so
		// the whole section matches the rounded background painted by StatusSection.
		contentPanel.setBackground(color);
		helpPanel.setBackground(color);
		helpLbl.setBackground(color);
		super.setBackground(color);
	}

	/**
	 * exclude removes the label from the grid so it leaves no empty gap; callers rely on the final
	 * layout in handleStateChange to apply the change.
	 */
	protected void setMessageLblVisible(boolean visible) {
		((GridData)messageLbl.getLayoutData()).exclude = !visible;
		messageLbl.setVisible(visible);
	}
	
	protected void setMessageLbl2Visible(boolean visible) {
		((GridData)messageLbl2.getLayoutData()).exclude = !visible;
		messageLbl2.setVisible(visible);
	}
	
	protected void setStatusLblVisible(boolean visible) {
		((GridData)statusLbl.getLayoutData()).exclude = !visible;
		statusLbl.setVisible(visible);
	}

	protected void createProgressBarPanel() {
		// Needs contentPanel and columns from createContents(int, String). The panel is added
		// after whatever the subclass has already placed, so it lands at the bottom of the grid.
		progressBarPanel = new Composite(contentPanel, SWT.NONE);
		progressBarPanel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, columns, 1));
		progressBarPanel.setBackground(colors.get(1005));
		GridLayout gl = new GridLayout();
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.marginTop = 5;
		progressBarPanel.setLayout(gl);
		progressBarPanel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, columns, 1));
		
		// indeterminate status
		ProgressBar progressBar = new ProgressBar(progressBarPanel, SWT.HORIZONTAL | SWT.INDETERMINATE | SWT.SMOOTH);
		progressBar.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, columns, 1));
	}
	
	protected void setProgressVisible(boolean visible) {
		((GridData)progressBarPanel.getLayoutData()).exclude = !visible;
		progressBarPanel.setVisible(visible);
	}
	
	protected void resetProgressBar( ) {
		// Assumes createProgressBarPanel has run and that the bar is the panel's only child; the
		// old bar is disposed and a fresh indeterminate one is created in its place.
		progressBarPanel.getChildren()[0].dispose();
		ProgressBar progressBar = new ProgressBar(progressBarPanel, SWT.HORIZONTAL | SWT.INDETERMINATE | SWT.SMOOTH);
		progressBar.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, columns, 1));
		// The panel must be laid out again because the new child has no size until then.
		progressBarPanel.layout();
	}
	
	@Override
	protected void onStateChange(int delta) {
		// will be overridden in child class;
	}
	
	protected void handleStateChange(PropertyState state) {
		
		// The texts are copied first so the updateMessageLblVisible hook can overwrite them for
		// particular states.
		statusLbl.setText(state.getStatus());
		messageLbl.setText(state.getMessage());
		messageLbl2.setText(state.getMessage2());
		
		updateEnabled(state);
		// updateColors only assigns the color and font fields; the lines below apply them to the
		// labels, so it must run before those lines.
		updateColors(state);
		// The status label and progress bar swap on isUpdating: while updating, the status is
		// hidden and the bar shown, and otherwise the reverse.
		updateStatusLblVisible(state);
		updateMessageLblVisible(state);
		updateButtonsVisible(state);
		updateProgressBarVisible(state);
		
		// set colors for controls
		messageLbl.setFont(messageLblFont);
		
		titleLbl.setForeground(titleLblColor);
		statusLbl.setForeground(statusLblColor);
		messageLbl.setForeground(messageLblColor); 
		
		titleLbl.setBackground(bgColor);
		statusLbl.setBackground(bgColor);
		messageLbl.setBackground(bgColor);
		messageLbl2.setBackground(bgColor);
		
		// Goes through the override above, so contentPanel, helpPanel and the icon also take
		// bgColor; StatusSection.onPaint uses the same color when it redraws.
		setBackground(bgColor);
		
		// Lays out all descendants so that exclude changes made by the visibility hooks take
		// effect.
		layout(true, true);
	}

	protected void updateEnabled(PropertyState state) {
		// will be overridden in child class;
	}
	
	protected void updateColors(PropertyState state) {
		// Ids not listed fall to default, which leaves every field at its previous value;
		// subclasses call this for ids they do not handle themselves.
		switch ( state.getId() ) {
		case 0:
			bgColor = colors.get(1004);
			outlineColor = colors.get(1002);
			titleLblColor = colors.get(1002);
			statusLblColor = colors.get(1002);
			messageLblColor = colors.get(1002);
			messageLblFont = fonts.get(1002);
			break;
		case 1:
		case 3:
			bgColor = colors.get(1003);
			outlineColor = colors.get(1001);
			titleLblColor = colors.get(2);
			statusLblColor = colors.get(1006);
			messageLblColor = colors.get(1007);
			messageLblFont = fonts.get(1002);
			break;
		case 2:
			bgColor = colors.get(1005);
			outlineColor = colors.get(1007);
			titleLblColor = colors.get(2);
			messageLblColor = colors.get(2);
			messageLblFont = fonts.get(1001);
			break;
		case 4:
			// Id 4 uses the platform's info background color instead of an entry from colors.
			bgColor = Display.getDefault().getSystemColor(SWT.COLOR_INFO_BACKGROUND);
			outlineColor = colors.get(1007);
			titleLblColor = colors.get(2);
			statusLblColor = colors.get(2);
			messageLblColor = colors.get(1007);
			messageLblFont = fonts.get(1002);
			break;
		default:
			break;
		}
	}

	protected void updateStatusLblVisible(PropertyState state) {
		setStatusLblVisible(!state.isUpdating());
	}
	
	protected void updateMessageLblVisible(PropertyState state) {
		// will be overridden in child class;
	}
	
	protected void setButtonsVisible(boolean visible) {
		// will be overridden in child class;		
	}
	
	protected void updateButtonsVisible(PropertyState state) {
		// will be overridden in child class;
	}
	
	protected void updateProgressBarVisible(PropertyState state) {
		setProgressVisible(state.isUpdating());
	}
}
