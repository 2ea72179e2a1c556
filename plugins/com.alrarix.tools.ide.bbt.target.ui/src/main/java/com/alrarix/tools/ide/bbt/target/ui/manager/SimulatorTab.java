/*
 * Provides the "Simulators" tab of the target manager dialog as a stack of four pages (intro,
 * download, connection, management), of which only the top one is visible. createContent must run
 * first: it creates the stack and three derived fonts that the pages read through the getters, and
 * it picks the starting page from whether the registry provider lists any simulators. Each open
 * method creates its page on first use, reuses it afterwards and lays out the stack. The fonts are
 * released when the stack is disposed.
 */
package com.alrarix.tools.ide.bbt.target.ui.manager;

import com.alrarix.tools.bbt.core.targets.ITargetProviderRegistry;
import com.alrarix.tools.ide.bbt.target.ui.internal.BBTTargetUI;
import com.alrarix.tools.ide.bbt.target.ui.internal.nls.Messages;
import com.alrarix.tools.utils.ui.jface.ITabFolderPage;

import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class SimulatorTab implements ITabFolderPage {

	/**
	 * Every page is created with this composite as parent; stackLayout.topControl decides which
	 * one shows.
	 */
	private Composite pageStack;

	private StackLayout stackLayout;

	/**
	 * The page fields stay null until their open method first runs; after that the same instance
	 * is reused for the life of the stack.
	 */
	private SimulatorDownloadPage downloadPage;

	private SimulatorIntroPage introPage;

	private SimulatorConnectionPage connectionPage;

	private SimulatorManagementPage managementPage;

	/**
	 * These fonts are null until createContent runs, so the getters return null before then.
	 */
	private Font headerFont;

	private Font titleFont;

	private Font italicFont;

	@Override
	public ImageDescriptor getTabImage() {
		return BBTTargetUI.getDefault().getImageRegistry().getDescriptor("simdevice"); //$NON-NLS-1$
	}

	@Override
	public String getTabTitle() {
		return Messages.SimulatorTab_Simulators;
	}

	public Font getHeaderFont() {
		return headerFont;
	}

	public Font getTitleFont() {
		return titleFont;
	}

	public Font getItalicFont() {
		return italicFont;
	}

	@Override
	public Control createContent(Composite parent) {

		this.pageStack = new Composite(parent, SWT.NONE);
		this.stackLayout = new StackLayout();
		this.pageStack.setLayout(this.stackLayout);

		// Header font is the shell font grown by 8 points and made bold, for example a 9-point
		// font becomes 17-point bold.
		FontData[] fontData = this.pageStack.getShell().getFont().getFontData();
		for (FontData data : fontData) {
			data.setHeight(data.getHeight() + 8);
			data.setStyle(SWT.BOLD);
		}
		headerFont = new Font(this.pageStack.getDisplay(), fontData);

		// Title font is the parent font in bold at 1.2 times the height, truncated to an int: 9
		// points gives 10 (10.8 cut down).
		fontData = parent.getFont().getFontData();
		for (int i = 0; i < fontData.length; i++) {
			fontData[i].setStyle(SWT.BOLD);
			fontData[i].setHeight((int)(fontData[i].height * 1.2));
		}
		titleFont = new Font(Display.getCurrent(), fontData);

		// Fetched again so that the italic font starts from the parent font, not from the bold,
		// enlarged data set up above.
		fontData = parent.getFont().getFontData();
		for (int i = 0; i < fontData.length; i++) {
			fontData[i].setStyle(SWT.ITALIC);
		}
		italicFont = new Font(Display.getCurrent(), fontData);
		
		// SWT fonts hold native resources that garbage collection does not release, so all three
		// are disposed together with the stack.
		this.pageStack.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				headerFont.dispose();
				titleFont.dispose();
				italicFont.dispose();
			}

		});

		// With no simulators the intro page opens first; otherwise the management list does.
		List<Simulator> simulators = SimulatorContentProvider.getSimulators(ITargetProviderRegistry.INSTANCE.getProvider());

		if (simulators.isEmpty()) {
			openIntroPage();
		} else {
			openManagementPage();
		}

		return this.pageStack;
	}
	
	public void openIntroPage() {
		
		if (this.introPage == null) {
			this.introPage = new SimulatorIntroPage(this, this.pageStack, SWT.NONE);
		
		}

		this.stackLayout.topControl = introPage;
		this.pageStack.layout();

	}


	public void openDownloadPage() {
		if (this.downloadPage == null) {
			this.downloadPage = new SimulatorDownloadPage(this, this.pageStack, SWT.NONE);
		}
		this.stackLayout.topControl = this.downloadPage;
		this.pageStack.layout();
	}

	/**
	 * The page is shown and laid out before it receives the expected simulator, the current time
	 * as the connection start and focus.
	 */
	public void openConnectionPage(Simulator expectedSim) {
		if (this.connectionPage == null) {
			this.connectionPage = new SimulatorConnectionPage(this, this.pageStack, SWT.NONE);
		}

		this.stackLayout.topControl = this.connectionPage;
		this.pageStack.layout();
		this.connectionPage.setExpectedSimulator(expectedSim);
		this.connectionPage.setConnectionBegin(System.currentTimeMillis());
		this.connectionPage.setFocus();

	}

	public void openManagementPage() {

		if(this.managementPage == null) {
			this.managementPage = new SimulatorManagementPage(this, this.pageStack, SWT.NONE);
		}
		this.stackLayout.topControl = this.managementPage;
		this.pageStack.layout();
		// Refreshing on every open keeps the list current even when the provider sends no change
		// events.
		this.managementPage.refresh();

	}

	public Composite getPageStack() {
		return this.pageStack;
	}

	/**
	 * Always true, so this tab never stops the dialog from closing.
	 */
	public boolean isOkToClose() {
		return true;
	}

}
