/*
 * Contract for a pane contributed through plugin.xml. It builds its controls on a canvas, adds
 * menu and toolbar items, reports its colours and supported features, and forwards focus to its
 * canvas. Capabilities and redraw targets are bit flags that can be combined. Cursor types are
 * single values.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.panes;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Menu;

/**
 * Interface for pane contributed via the plugin.xml.
 */
public interface ISystemProfilerPane {

    // Pane capabilities
    public static final int TIME_RANGE_SELECTION = 1;
    /**
     * Capabilities double each time: 1, 2, 4 up to ARROW_MARKERS = 256. This lets isSupported test
     * one bit and lets callers OR several together.
     */
    public static final int RANGE_MARKERS = TIME_RANGE_SELECTION << 1;
    public static final int SEARCH_MARKERS = RANGE_MARKERS << 1;
    public static final int ELEMENT_FILTERS = SEARCH_MARKERS << 1;
    public static final int EVENT_FILTERS = ELEMENT_FILTERS << 1;
    public static final int IPC_DRAWING = EVENT_FILTERS << 1;
    public static final int LABEL_DRAWING = IPC_DRAWING << 1;
    public static final int BOOKMARK_ACTION = LABEL_DRAWING << 1;
    public static final int ARROW_MARKERS = BOOKMARK_ACTION << 1;

    /**
     * Cursor types.
     */
    public static final int CURSOR_NONE = 0;
    /**
     * Cursor types count up in sequence and are not bits, so setCursor takes one at a time.
     */
    public static final int CURSOR_WAIT = 1;
    public static final int CURSOR_RANGE = 2;
    public static final int CURSOR_DISK_READ = 3;
    public static final int CURSOR_REDRAW = 4;

    /**
     * Redraw parameter type.
     */
    public static final int COMBINED_IMAGE = 1;
    /**
     * Image flags run 1, 2, 4, 8, 16 and may be combined, for example DATA_IMAGE|IPC_IMAGE = 12.
     */
    public static final int SELECTION_IMAGE = COMBINED_IMAGE << 1;
    public static final int DATA_IMAGE = SELECTION_IMAGE << 1;
    public static final int IPC_IMAGE = DATA_IMAGE << 1;
    public static final int BOOKMARKS_IMAGE = IPC_IMAGE << 1;
    /**
     * (16 << 1) - 1 = 31, which sets every image bit above.
     */
    public static final int ALL_IMAGES = (BOOKMARKS_IMAGE << 1) - 1;

    public void createControls(Canvas parent);

    public void setMenu(Menu menu);

    public void fillMenu(IMenuManager menuManager);

    public void setPaneInfo(PaneInfo newPaneInfo);

    public ActionContributionItem[] getToolbarAdditions();

    public PaneInfo getPaneInfo();

    /**
     * Pane capatbilities query.
     */
    public boolean isSupported(int feature);

    public Color getSearchMarkersColor();

    public Color getRangeMarkersColor();

    public Color getRangeSelectionColor();

    public Color getBackgroundColor();

    public Color getForegroundColor();

    /**
     * Provides access to pane's SWT Canvas.
     */
    public Canvas getCanvas();

    public void addFocusListener(FocusListener listener);

    public void removeFocusListener(FocusListener listener);

    /**
     * Forwards request to the pane's canvas widget.
     */
    public boolean isFocusControl();

    public boolean forceFocus();

    public void dispose();

    public int getTotalVisibleElements();

    public int getMarkerOffset();

    public void printDisplay();

    public void setCursor(int type);

    /**
     * imageType takes the image flags above, alone or combined.
     */
    public void redraw(int imageType);

    public void setGraphType(int graphType);

    public int getGraphType();
}
