/*
 * Shows one model element, taken from a MATEditorInput, as a multi-page editor whose tabs are page
 * objects held in the pages list. createPages picks the pages by element type, adds a tab for each
 * and registers the editor as a model change listener. processDelta then closes the editor or
 * reloads its pages when a change belongs to the same session. Each page's stored index must equal
 * both its tab index and its position in pages; createPages and deletePage keep these in step, and
 * pageChange relies on it.
 */
package com.alrarix.tools.ide.mat.internal.ui.editor;

import com.alrarix.tools.ide.mat.core.MATCorePlugin;
import com.alrarix.tools.ide.mat.core.model.IMElement;
import com.alrarix.tools.ide.mat.core.model.IMElementChangedListener;
import com.alrarix.tools.ide.mat.core.model.IMElementDelta;
import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.ide.mat.core.model.MElementChangedEvent;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.part.MultiPageSelectionProvider;

public class MATEditor extends MultiPageEditorPart implements
		IMElementChangedListener {
	final TracesPage 			fTracesPage;
	final AbstractBBPage		fBinsPage;
	final ErrorsPage			fErrorsPage;
	final BandsPage				fBandsPage;
	final UsagePage				fUsagePage;
	final StatisticsPage		fStatsPage;
	final SettingsPage			fSettingsPage;
	final OverAllPage fOverAllPage;

	final ArrayList	pages = new ArrayList();
	
	private final MultiPageSelectionProvider selProvider = new MultiPageSelectionProvider(this);

	public MATEditor() {
		super();
		fTracesPage = new TracesPage(this);
		fBinsPage = new BinsPage(this);
		fBandsPage = new BandsPage(this);
		fUsagePage = new UsagePage(this);
		fOverAllPage = new OverAllPage(this);
		fErrorsPage = new ErrorsPage(this);
		fStatsPage = new StatisticsPage(this);
		fSettingsPage = new SettingsPage(this);
	}

	/**
	 * @see org.eclipse.ui.part.MultiPageEditorPart#getEditor(int)
	 */
	protected IEditorPart getEditor(int pageIndex) {
		return super.getEditor(pageIndex);
	}

	/**
	 * @see org.eclipse.ui.ISaveablePart#doSave(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void doSave(IProgressMonitor monitor) {
	}

	/**
	 * @see org.eclipse.ui.ISaveablePart#doSaveAs()
	 */
	public void doSaveAs() {
	}

	/**
	 * @see org.eclipse.ui.ISaveablePart#isSaveAsAllowed()
	 */
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * @see org.eclipse.ui.part.MultiPageEditorPart#setPageText(int,
	 *      java.lang.String)
	 */
	public void setPageText(int pageIndex, String text) {
		super.setPageText(pageIndex, text);
	}

	/**
	 * @see org.eclipse.ui.part.MultiPageEditorPart#setActivePage(int)
	 */
	public void setActivePage(int pageIndex) {
		super.setActivePage(pageIndex);
	}

	/**
	 * Compares the editor's active tab index with the index the page stored when its tab was
	 * added.
	 */
	public boolean isActive(AMATPage page) {
		if( super.getActivePage() == page.getPageIndex()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Creates the pages of this multi-page editor.
	 * <p>
	 * Subclasses of <code>MultiPageEditorPart</code> must implement this
	 * method.
	 * </p>
	 */
	
	protected void createPages() {
		getSite().setSelectionProvider(selProvider);

		pages.add(fTracesPage);
		IMElement melement = getMElement();
		// Only a session element gets the bins, bands, usage and settings pages; any other element
		// shows the traces page alone.
		if (melement instanceof IMSession) {
			pages.add(fBinsPage);		
			pages.add(fBandsPage);
			pages.add(fUsagePage);
		}
		if (melement instanceof IMSession) {
			pages.add(fSettingsPage);
		}
				
		Composite parent = getContainer();
		GridLayout layout = new GridLayout(1, false);
		parent.setLayout(layout);
		int i = 0;
		
		// A page whose editor fails to initialise is removed and given index -1, and i is not
		// advanced, so the next page takes over its tab index. For example, if the second of three
		// pages fails, the third gets index 1.
		for( Iterator iter = pages.iterator(); iter.hasNext(); ) {
			AMATPage element = (AMATPage)iter.next();
			if( element != null) {
				element.setPageIndex(i);
				try {
					addPage(i, element.getPageEditor(), getEditorInput());
					setPageText(i, element.getTitle());
				} catch (PartInitException e) {
					e.printStackTrace();
					element.setPageIndex(-1);
					iter.remove();
					continue;
				}
			}
			i++;
		}
		
		// The listener is registered only after the tabs exist, and dispose unregisters it.
		MATCorePlugin.getDefault().getModel().addMElementChangedListener(this);

		GlobalActionHandler.setHandlers(getActionBars());
	}
	
	/**
	 * Returns null when the input is not a MATEditorInput or its element is null.
	 */
	IMSession		getSession() {
		IMSession	session = null;
		IMElement	melement = getMElement();
		if (melement != null) {
			session = melement.getSession();
		}
		return session;
	}

	IMElement		getMElement() {
		IMElement	melement = null;
		IEditorInput ei = getEditorInput();
		if (ei instanceof MATEditorInput) {
			MATEditorInput	mei = (MATEditorInput)ei;
			melement = mei.getMElement();
		}
		return melement;
	}
	
	/**
	 * Passes the new element to each page already in pages and names the editor after the input.
	 * Other input types only reach the superclass.
	 */
	protected void setInput(IEditorInput input) {
		super.setInput(input);
		if (input instanceof MATEditorInput) {
			MATEditorInput mei = (MATEditorInput)input;
			IMElement melement = mei.getMElement();
			for(Iterator iter = pages.iterator(); iter.hasNext(); ) {
				AMATPage page = (AMATPage)iter.next();
				page.setMElement(melement);
			}
			super.setPartName(input.getName());
		}
	}
	
	public void elementChanged(MElementChangedEvent event) {
		processDelta(event.getDelta());
	}
	
	/**
	 * Handles one delta and, unless it closes the editor, also handles each affected child
	 * recursively. A kind of 2 or flags of 16 close the editor; flags equal to 4096 or 2048 reload
	 * every page.
	 */
	public void	processDelta(IMElementDelta delta) {
		IMElement	melement = delta.getElement();
		int kind = delta.getKind();
		int	par = delta.getFlags();
		// If this editor has been removed from the list of elements, then
		// remember to close it.
		if((kind == 2) || (par == 16)) {
		
			if(isApplicableToThisEditor(melement)) {
				// The close runs later on the UI thread through asyncExec, and the true argument
				// asks the workbench to save first if needed.
				Display.getDefault().asyncExec(new Runnable()	{
					public void run() {
						getSite().getWorkbenchWindow().getActivePage().closeEditor(MATEditor.this, true);
					}
				});
			}
		}
		else {
			if (par == 4096) {
				if(isApplicableToThisEditor(melement)) {
					// Uses the session this editor shows. Once that session is no longer active,
					// the settings page is deactivated on the UI thread; in either case every page
					// is then marked incomplete and reloaded.
					final IMSession session = getSession();
					if(session.isActive() == false) {	// Stop Tracing: change the SettingsPage Button to Start Tracing
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								fSettingsPage.deactivatePage();
							}
						});
					}
					
					for(Iterator iter = pages.iterator(); iter.hasNext(); ) {
						AMATPage page = (AMATPage)iter.next();
						page.setDataComplete(false);
						page.reload();
					}
				}
			}
			else if (par == 2048) {
				if(isApplicableToThisEditor(melement)) {
					for(Iterator iter = pages.iterator(); iter.hasNext(); ) {
						AMATPage page = (AMATPage)iter.next();
						page.setDataComplete(false);
						page.reload();
					}
				}															
			}
			IMElementDelta [] affectedChildren = delta.getAffectedChildren();

			for(int i=0;i <affectedChildren.length;i++) {
				processDelta(affectedChildren[i]);
			}
		}							
	}
		
	/**
	 * True only when the changed element belongs to a session equal to this editor's own; an
	 * element without a session never matches.
	 */
	private boolean isApplicableToThisEditor(IMElement melement) {
		IMSession changeSession = melement.getSession();
		if(changeSession != null) {
			IMSession session = getSession();
			if(changeSession.equals(session)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Removes the tab, disposes the page, marks its index -1 and drops it from pages. The
	 * pages after it have their stored indices shifted down by one.
	 */
	protected void	deletePage(AMATPage page) {
		if(pages.contains(page)) {
			int index = page.getPageIndex();
			removePage(index);
			page.dispose();
			page.setPageIndex(-1);
			pages.remove(page);
			// Later pages shift their indices down so stored indices keep matching tab indices
			// after removePage. For example, deleting index 1 of pages 0, 1 and 2 leaves indices 0
			// and 1.
			for(Iterator iter = pages.iterator(); iter.hasNext(); ) {
				AMATPage other = (AMATPage)iter.next();
				if (other.getPageIndex() > index) {
					other.setPageIndex(other.getPageIndex() - 1);
				}
			}
		}
	}
	
	public void dispose() {
		MATCorePlugin.getDefault().getModel().removeMElementChangedListener(this);
		// dispose all the pages that we've created.
		for(Iterator iter = pages.iterator(); iter.hasNext(); ) {
			AMATPage page = (AMATPage)iter.next();
			page.dispose();
		}
		super.dispose();
	}
	
	/*
	 * Reloads and activates the newly selected page.
	 * 
	 * @see org.eclipse.ui.part.MultiPageEditorPart#pageChange(int)
	 */
	protected void pageChange(int newPageIndex) {
		super.pageChange(newPageIndex);
		// Uses the tab index as the position in pages, so pages must hold exactly the tabs in
		// order. The page is reloaded before activated() is called.
		AMATPage page  = (AMATPage)pages.get(newPageIndex);
		page.reload();
		// When the statistics page is the new tab, its second sub-detail control gets keyboard
		// focus.
		if( newPageIndex == fStatsPage.getPageIndex()) {
			fStatsPage.getSubDetails_2().setFocus();
		}
		page.activated();
	}
	
	public OverAllPage	getOverAllPage() {
		return fOverAllPage;
	}
	
	public TracesPage	getTracesPage() {
		return fTracesPage;
	}
	
	public IActionBars	getActionBars() {
		return super.getEditorSite().getActionBars();
	}
}
