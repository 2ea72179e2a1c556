package com.alrarix.tools.ide.ui.e4;

import com.alrarix.tools.ide.ui.e4.preferences.BlackBerryPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimBar;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimElement;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBar;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.renderers.swt.ToolBarManagerRenderer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.ToolBar;

/**
 * Lays the trim bar's children out in rows, wrapping to a new row when a segment no longer fits.
 * computeSize fills lines and decides which children are visible; layout then positions controls
 * from that cached result.
 */
public class QNXTrimBarLayout extends Layout
{

    /**
     * One row of the layout. x is the sum of preferred widths, y is the tallest preferred height,
     * and extraSpace is the width left over once the row is closed.
     */
    private class TrimLine
    {

        Map<Control, Point> sizeMap;

        List<Control>       ctrls;

        int                 spacerCount;

        int                 extraSpace;

        int                 x, y;


        TrimLine()
        {
            sizeMap = new HashMap<Control, Point>();
            ctrls = new ArrayList<Control>();
            spacerCount = 0;
            extraSpace = 0;
            x = y = 0;
        }


        public void addControl(Control ctrl)
        {
            // Preferred size with no width or height hint (-1 is SWT.DEFAULT); tileLine reuses
            // this cached value.
            Point ctrlSize = ctrl.computeSize(-1, -1);
            x += ctrlSize.x;
            if (ctrlSize.y > y) y = ctrlSize.y;

            sizeMap.put(ctrl, ctrlSize);
            ctrls.add(ctrl);

            if (isSpacer(ctrl)) spacerCount++;
        }


        /**
         * extraSpace is not merged; it is set only when the row is closed in computeSize.
         */
        public void mergeSegment(TrimLine segment)
        {
            sizeMap.putAll(segment.sizeMap);
            ctrls.addAll(segment.ctrls);

            x += segment.x;
            if (segment.y > y) y = segment.y;

            spacerCount += segment.spacerCount;
        }
    }


    /**
     * Rebuilt on every computeSize call; layout and ctrlFromPoint read whatever the last call left
     * here.
     */
    private List<TrimLine>     lines = new ArrayList<TrimLine>();

    public int                 marginLeft = 0;

    public int                 marginRight = 0;

    public int                 marginTop = 0;

    public int                 marginBottom = 0;

    public int                 wrapSpacing = 0;

    private final EModelService modelService;

    /**
     * Tag values on model elements, matched by isSpacer and isGlue. ToolbarInjectionProcessor adds
     * these same tags.
     */
    public static String        SPACER = "stretch";

    public static String        GLUE = "glue";

    /* constants for the new toolbar */
    public static final String TOOLBAR_ID = "com.alrarix.tools.ide.ui.e4.toolbar";

    public static final String TOOLBAR_GLUE_ID = "com.alrarix.tools.ide.ui.e4.toolbar.glue";

    public static final String TOOLBAR_SPACER_ID = "com.alrarix.tools.ide.ui.e4.toolbar.spacer";

    private static final String SEARCH_PS_GLUE_ID = "Search-PS Glue";

    /**
     * Elements hidden when the main toolbar is hidden; this set never changes after class init.
     */
    private static Set<String>  mainToolBarIds = new HashSet<String>();

    /**
     * Elements that count as main toolbar: the fixed ids, the perspective switcher and any ids
     * from preferences.
     */
    private static Set<String>  mainToolBarIncludeIds;

    // build the sets of toolbar ids that make up the main toolbar
    static {
        // the default entries - this list is fixed & unchanging at run time
        mainToolBarIds.add(TOOLBAR_ID);
        mainToolBarIds.add(TOOLBAR_GLUE_ID);
        mainToolBarIds.add(TOOLBAR_SPACER_ID);

        // a list of default toolbars that we want to include
        mainToolBarIncludeIds = new HashSet<String>(mainToolBarIds);
        mainToolBarIncludeIds.add("PerspectiveSwitcher");

        // add in the additional entries from the user preferences
        String[] additions = BlackBerryPreferences.getToolBarAdditions().trim().split("\\s*,\\s*");
        for (String addition : additions) {
            mainToolBarIncludeIds.add(addition);
        }
    }


    public QNXTrimBarLayout(boolean horizontal, EModelService modelService)
    {
        this.modelService = modelService;
    }


    @Override
    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache)
    {
        // Cleared first so rows from an earlier width never mix with this pass.
        lines.clear();

        // Assumes the renderer stored the MTrimBar under this key; a different type fails the
        // cast.
        MTrimBar bar = (MTrimBar) composite.getData("modelElement");
        
        // make sure that the dropdown toolbars hide if they have no controls
        for (MTrimElement te : bar.getChildren()) {
            // NOTE: we ignore the return & re-evaluate visibility later
            hideManagedTB(te);
        }

        // Row width available to segments; every wrap decision compares against this.
        int totalx = wHint - (marginLeft + marginRight);

        int totaly = 0;
        int spaceLeft = totalx;
        boolean isAdvancedToolbarVisible = false;
        boolean isMainToolbarHidden = false;

        MWindow window = modelService.getTopLevelWindowFor(bar);
        MPerspective perspective = modelService.getActivePerspective(window);
        if (perspective != null) {
            String perspectiveId = perspective.getElementId();
            isAdvancedToolbarVisible = BlackBerryPreferences.isAdvancedToolbarVisible(perspectiveId);
            isMainToolbarHidden = BlackBerryPreferences.isMainToolbarHidden(perspectiveId);
        }

        // Grab the layout
        GridLayout masterLayout = (GridLayout) ((Composite) composite.getChildren()[0]).getLayout();

        // Store all the initial controls of the trim bar
        Control[] kids = new Control[composite.getChildren().length];
        int numControls = 0;

        /*
         * If we are not hiding the main toolbar then enable all of its members.
         */
        if (!isMainToolbarHidden) {

            // Only allow the main toolbar items, anything not on this list should not be
            // displayed.
            for (Control ctrl : composite.getChildren()) {
                MUIElement element = getElement(ctrl);
                if (element != null && mainToolBarIncludeIds.contains(element.getElementId())) {
                    ctrl.setVisible(true);
                    kids[numControls++] = ctrl;
                }
                // A bare ToolBar is a trim toolbar still being created: it is wrapped in its
                // element's frame next, so hiding it here would hide it for good.
                else if (!(ctrl instanceof ToolBar)) {
                    ctrl.setVisible(false);
                }
            }
        }

        // index of the first control that has to start a new line (-1 for none)
        int newLine = -1;
        // check here if we are in advanced mode
        if (isAdvancedToolbarVisible) {
            // Set the borders to be tight against advanced toolbar
            if (masterLayout != null) {
                masterLayout.marginTop = 0;
                masterLayout.marginBottom = 0;
                masterLayout.marginLeft = 0;
            }

            /*
             * If we are not hiding the main toolbar then we are in advanced mode and we want to
             * add/enable the remaining children on a line below the main toolbar. If the main
             * toolbar is hidden then we are going to skip this and only display the advanced
             * toolbar.
             */
            if (!isMainToolbarHidden) {
                // Everything added after this index belongs to the advanced row and forces a line
                // break in the loop below.
                newLine = numControls;

                // Add everything that is not already shown as part of the main toolbar,
                // except the Search-PS glue which is hidden.
                for (Control ctrl : composite.getChildren()) {
                    MUIElement element = getElement(ctrl);
                    if (element == null) {
                        ctrl.setVisible(true);
                        kids[numControls++] = ctrl;
                    }
                    else if (SEARCH_PS_GLUE_ID.equals(element.getElementId())) {
                        ctrl.setVisible(false);
                    }
                    else if (!mainToolBarIncludeIds.contains(element.getElementId())) {
                        ctrl.setVisible(true);
                        kids[numControls++] = ctrl;
                    }
                }
            }

            /*
             * If we are hiding the main toolbar then we want to only show items that are NOT
             * part of the standard toolbar. This allows us to turn off the standard toolbar
             * for users who wish to have only custom toolbars visible in the trim position.
             */
            else {
                for (Control ctrl : composite.getChildren()) {
                    MUIElement element = getElement(ctrl);
                    // Only the fixed ids are hidden here, so the perspective switcher and
                    // preference additions stay visible.
                    if (element != null && mainToolBarIds.contains(element.getElementId())) {
                        ctrl.setVisible(false);
                    }
                    else { // visible everything NOT on the default toolbar
                        ctrl.setVisible(true);
                        kids[numControls++] = ctrl;
                    }
                }
            }
        }

        /*
         * If advanced toolbar is not active then we are in standard QNX mode. Standard mode has
         * different margins (requires 5px).
         */
        else {
            if (masterLayout != null) {
                masterLayout.marginTop = 5;
                masterLayout.marginBottom = 5;
                masterLayout.marginLeft = 5;
            }
        }

        TrimLine curLine = new TrimLine();
        for (int i = 0; i < numControls; i++) {
            // the advanced controls start on their own line below the main toolbar
            boolean doNewLine = i == newLine;

            Control ctrl = kids[i];
            TrimLine segment = new TrimLine();
            segment.addControl(ctrl);

            // handle segments bounded by glue elements
            for (; i < numControls - 2 && isGlue(kids[i + 1]); i += 2) {
                segment.addControl(kids[i + 1]);
                segment.addControl(kids[i + 2]);
            }

            // if weren't force breaking a line (see above logic) and the
            // whole segment will fit in the line then merge it into the
            // line.
            if (!doNewLine && segment.x <= spaceLeft) {
                curLine.mergeSegment(segment);
                spaceLeft -= segment.x;
            }
            // otherwise, start a new line
            else {
                // record how much extra horizontal space is left on the
                // current line
                curLine.extraSpace = spaceLeft;

                // store the current line
                lines.add(curLine);

                // update the height of the trimbar
                totaly += curLine.y;

                // start a new line
                curLine = segment;
                // Can go negative when one segment alone is wider than the row.
                spaceLeft = totalx - segment.x;
            }
        }

        // Add in any remainder
        if (curLine.ctrls.size() > 0) {
            curLine.extraSpace = spaceLeft;
            lines.add(curLine);
            totaly += curLine.y;
        }

        // Spacing goes only between rows: 3 rows with wrapSpacing 4 add 8.
        int totalWrapSpacing = (lines.size() - 1) * wrapSpacing;
        totaly += marginTop + marginBottom + totalWrapSpacing;

        // The width is echoed from the hint; only the height is computed.
        Point calcSize = new Point(wHint, totaly);

        return calcSize;
    }


    /**
     * Ensure that the dropdown toolbars are visible only if they have one or more items in
     * them.
     * 
     * @param te the trim element to check
     * @return true if the element is a managed toolbar without items
     */
    private boolean hideManagedTB(MTrimElement te)
    {
        // Only toolbars rendered by ToolBarManagerRenderer whose widget is a Composite holding
        // exactly one ToolBar are handled.
        if (!(te instanceof MToolBar) || !(te.getRenderer() instanceof ToolBarManagerRenderer))
            return false;

        if (!(te.getWidget() instanceof Composite)) return false;
        Composite teComp = (Composite) te.getWidget();
        Control[] kids = teComp.getChildren();
        if (kids.length != 1 || !(kids[0] instanceof ToolBar)) return false;

        boolean barVisible = ((ToolBar) kids[0]).getItemCount() > 0;
        // Elements tagged LockVisibility keep their visibility; the return value still reports
        // whether the bar is empty.
        if (!te.getTags().contains("LockVisibility"))
            te.setVisible(barVisible);
        
        return !barVisible;
    }


    @Override
    protected void layout(Composite composite, boolean flushCache)
    {

        Rectangle bounds = composite.getBounds();
        // Children are placed relative to the composite, so the origin becomes the margins rather
        // than the composite's own position.
        bounds.x = marginLeft;
        bounds.y = marginTop;
        bounds.width -= (marginLeft + marginRight);
        bounds.height -= (marginTop + marginBottom);

        // Recomputes only when no cached rows exist; otherwise the rows from the last computeSize
        // are used as they are.
        if (lines.size() == 0) computeSize(composite, bounds.width, -1, true);
        if (lines.size() == 0) return;

        for (TrimLine curLine : lines) {
            tileLine(curLine, bounds);
            // Next row starts below this row's tallest control plus the wrap spacing.
            bounds.y += curLine.y + wrapSpacing;
        }
    }


    private void tileLine(TrimLine curLine, Rectangle bounds)
    {
        int curX = bounds.x;
        int curY = bounds.y;
        int spacerCount = curLine.spacerCount, extraSpace = curLine.extraSpace;

        for (Control ctrl : curLine.ctrls) {
            // Disposed controls always have x, y = 0,0 so ignore then
            if (ctrl.isDisposed()) continue;

            Point ctrlSize = curLine.sizeMap.get(ctrl);
            boolean zeroSize = (ctrlSize.x == 0 && ctrlSize.y == 0);

            if (isSpacer(ctrl)) {
                // share the remaining extra space among the remaining spacers
                int extra = extraSpace / spacerCount--;
                ctrlSize = new Point(ctrlSize.x + extra, ctrlSize.y);
                // Spacers take the full row height, not their preferred height.
                ctrl.setBounds(curX, curY, ctrlSize.x, curLine.y);
                zeroSize = false; // since we set the bounds...
                extraSpace -= extra;
            }

            // Centres the control vertically: a row 24 high and a control 16 high gives an offset
            // of 4.
            int offset = (curLine.y - ctrlSize.y) / 2;
            if (!isSpacer(ctrl)) {
                if (!zeroSize) {
                    ctrl.setBounds(curX, curY + offset, ctrlSize.x, ctrlSize.y);
                }
                else {
                    ctrl.setBounds(curX, curY, 0, 0);
                }
            }

            // Advances for every non-disposed control, including spacers, by its possibly widened
            // width.
            curX += ctrlSize.x;
        }
    }


    private MUIElement getElement(Control ctrl)
    {
        // Key under which the e4 SWT renderers attach the model element to a widget; null for
        // plain controls.
        return (MUIElement) ctrl.getData("modelElement");
    }


    private boolean isSpacer(Control ctrl)
    {
        MUIElement element = getElement(ctrl);

        if (element != null && element.getTags().contains(SPACER)) {
            return true;
        }

        return false;
    }


    private boolean isGlue(Control ctrl)
    {
        MUIElement element = getElement(ctrl);

        if (element != null && element.getTags().contains(GLUE)) {
            return true;
        }

        return false;
    }


    /*
     * Find the control in the trim bar that contains the given point.
     * 
     * @param trimPos the x,y position within the trim bar
     */
    public Control ctrlFromPoint(Point trimPos)
    {
        if (lines == null || lines.size() == 0) return null;

        // Searches every child of the trim bar, including hidden ones, in child order; the first
        // bounds match wins.
        Control[] kids = null;
        for (TrimLine line : lines) {
            if (line.ctrls.size() > 0) {
                kids = line.ctrls.get(0).getParent().getChildren();
                break;
            }
        }
        if (kids == null) return null;
        for (int i = 0; i < kids.length; i++) {
            if (kids[i].getBounds().contains(trimPos)) {
                return kids[i];
            }
        }

        return null;
    }
}
