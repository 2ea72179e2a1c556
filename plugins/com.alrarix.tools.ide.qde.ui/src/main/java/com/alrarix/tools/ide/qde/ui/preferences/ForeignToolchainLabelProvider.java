/*
 * Renders each toolchain row as its name followed by a qualifier-styled platform text and, for the
 * default toolchain, a default marker, with that row's name in bold. The bold font is derived
 * lazily from a cell's font, reused for every later row, and released in dispose.
 */
package com.alrarix.tools.ide.qde.ui.preferences;

import com.alrarix.tools.ide.qde.internal.core.toolchains.IForeignToolchain;
import com.alrarix.tools.ide.qde.internal.ui.i18n.Messages;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.TextStyle;

public class ForeignToolchainLabelProvider extends StyledCellLabelProvider {

    private Styler boldStyler;

    private Font boldFont;

    @Override
    public void update(ViewerCell cell) {
        // The viewer's elements must all be IForeignToolchain, or this cast throws.
        IForeignToolchain toolchain = (IForeignToolchain) cell.getElement();

        boolean def = isDefault(toolchain);
        String name = toolchain.getName();
        // For QCC toolchains the CPU shows as "All" and getTargetCPU is not called.
        String cpu = toolchain.isQCC() ? "All" : toolchain.getTargetCPU().displayName();
        String platform = NLS.bind(Messages.ForeignToolchainsPreferencePage_platformPattern, toolchain.getTargetOS().displayName(), cpu);

        // For a default toolchain named X the row reads "X - platform - default label" with X
        // bold; otherwise it is "X - platform".
        StyledString text = def ? new StyledString(name, getBoldStyler(cell)) : new StyledString(name);
        text.append(" - ", StyledString.QUALIFIER_STYLER);
        text.append(platform, StyledString.QUALIFIER_STYLER);
        if (def) {
            text.append(" - ", StyledString.QUALIFIER_STYLER);
            text.append(Messages.ForeignToolchainLabelProvider_default, StyledString.QUALIFIER_STYLER);
        }

        // Text and style ranges come from the same StyledString, so the ranges line up with the
        // characters set here.
        cell.setText(text.getString());
        cell.setStyleRanges(text.getStyleRanges());

        super.update(cell);
    }

    protected boolean isDefault(IForeignToolchain toolchain) {
        return toolchain.isDefaultForTargetPlatform();
    }

    /**
     * Built once and bound to the font from the first call, so later cells with another font still
     * get that bold font.
     */
    private Styler getBoldStyler(ViewerCell cell) {
        if (this.boldStyler == null) {
            final Font boldFont = getBoldFont(cell);
            this.boldStyler = new Styler() {

                @Override
                public void applyStyles(TextStyle textStyle) {
                    textStyle.font = boldFont;
                }

            };
        }
        return this.boldStyler;
    }

    /**
     * Copies every FontData of the cell font with the bold style added; the new Font is owned here
     * and must be disposed.
     */
    private Font getBoldFont(ViewerCell cell) {
        if (this.boldFont == null) {
            Font regular = cell.getFont();
            FontData[] data = regular.getFontData();
            for (int i = 0; i < data.length; i++) {
                data[i].setStyle(SWT.BOLD);
            }
            this.boldFont = new Font(regular.getDevice(), data);
        }
        return this.boldFont;
    }

    /**
     * Clearing both fields after disposal means a later update would build a fresh font and
     * styler.
     */
    @Override
    public void dispose() {
        if (this.boldFont != null) {
            this.boldFont.dispose();
        }
        this.boldFont = null;
        this.boldStyler = null;
        super.dispose();
    }
}
