/*
 * Supplies table cell text, colours, images and tooltips by handing each per-column request to
 * MultiMethod objects built from name patterns such as get(.+)Text, with the column name as the
 * first argument to invoke. There are two modes. Extrinsic providers build the MultiMethods on an
 * owner object and pass it the row element. Intrinsic providers build them on the element type and
 * pass only the element. The static factories choose the mode, and the ones taking headings return
 * variants that also answer ITableColumnDataProvider queries; column names are capitalised once in
 * the constructor and reused by every lookup.
 */
package com.alrarix.tools.utils.ui.jface;

import com.alrarix.tools.utils.MultiMethod;
import com.alrarix.tools.utils.StatusHelper;
import com.alrarix.tools.utils.StringUtil;

import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Subclasses call the public constructors, which make the subclass its own owner, and must supply
 * the ITableLabelProvider and colour methods themselves.
 */
@SuppressWarnings("unchecked")
public abstract class DynamicTableLabelProvider extends BaseLabelProvider implements ITableLabelProvider,
    ITableColorProvider, ITableToolTipProvider, IToolTipProvider {

  final MultiMethod<String> getText;
  final MultiMethod<Color> getForeground;
  final MultiMethod<Color> getBackground;
  final MultiMethod<Image> getImage;
  final MultiMethod<String> getColumnToolTipText;
  final MultiMethod<String> getToolTipText;
  final MultiMethod<Void> dispose;
  /**
   * Capitalised copy of the caller's column names, indexed by the viewer's column index; a
   * columnIndex outside its length throws ArrayIndexOutOfBoundsException.
   */
  final String[] columns;
  /**
   * Object the extrinsic MultiMethods are built on and receive on each call; it falls back to this
   * provider when no owner is given.
   */
  final Object owner;

  public DynamicTableLabelProvider(String[] columns) {
    this(columns, null, null, false);
  }

  public DynamicTableLabelProvider(String[] columns, boolean images) {
    this(columns, null, null, images);
  }

  /**
   * With elementType null the patterns are bound to the owner with a count of 1, otherwise to the
   * element type with 0 and with no dispose lookup. When images is false, getImage stays null. A
   * null columns array fails at columns.length.
   */
  DynamicTableLabelProvider(String[] columns, Object owner, Class<?> elementType, boolean images) {
    this.owner = (owner == null) ? this : owner;
    if (elementType == null) {
      this.getText = MultiMethod.on(this.owner, "get(.+)Text", 1);
      this.getForeground = MultiMethod.on(this.owner, "get(.+)(?:Color|Foreground)", 1);
      this.getBackground = MultiMethod.on(this.owner, "get(.+)Background", 1);
      this.getImage = (images) ? MultiMethod.on(this.owner, "get(.+)Image", 1) : null;
      this.dispose = MultiMethod.on(this.owner, "dispose", 0);
      this.getColumnToolTipText = MultiMethod.on(this.owner, "get(.+)ToolTipText", 1);
      this.getToolTipText = MultiMethod.on(this.owner, "getToolTipText", 1);
    } else {
      this.getText = MultiMethod.on(elementType, "get(.+)Text", 0);
      this.getForeground = MultiMethod.on(elementType, "get(.+)(?:Color|Foreground)", 0);
      this.getBackground = MultiMethod.on(elementType, "get(.+)Background", 0);
      this.getImage = (images) ? MultiMethod.on(elementType, "get(.+)Image", 0) : null;
      this.getColumnToolTipText = MultiMethod.on(elementType, "get(.+)ToolTipText", 0);
      this.getToolTipText = MultiMethod.on(elementType, "getToolTipText", 0);
      this.dispose = null;
    }
    // Copying into a fresh array keeps later edits to the caller's array from changing lookups;
    // each name goes through StringUtil.toFirstUpper before use.
    this.columns = new String[columns.length];
    for (int i = 0; i < columns.length; i++) {
      this.columns[i] = StringUtil.toFirstUpper(columns[i]);
    }
  }

  /**
   * Intrinsic factories; the returned object also implements the colour and tooltip interfaces
   * even though the declared return type is ITableLabelProvider.
   */
  public static ITableLabelProvider intrinsic(String[] columns, Class<?> elementType) {
    return intrinsic(columns, elementType, false);
  }

  public static ITableLabelProvider intrinsic(String[] columns, Class<?> elementType, boolean images) {
    return new Intrinsic(columns, elementType, images);
  }

  public static ITableLabelProvider intrinsic(String[] columns, String[] headings, Class<?> elementType) {
    return intrinsic(columns, headings, elementType, false);
  }

  public static ITableLabelProvider intrinsic(String[] columns, String[] headings, Class<?> elementType, boolean images) {
    return new IntrinsicWithColumnData(columns, headings, elementType, images);
  }

  /**
   * Extrinsic factories; a null owner makes the provider itself the owner.
   */
  public static ITableLabelProvider extrinsic(String[] columns, Object owner) {
    return extrinsic(columns, owner, false);
  }

  public static ITableLabelProvider extrinsic(String[] columns, Object owner, boolean images) {
    return new Extrinsic(columns, owner, images);
  }

  public static ITableLabelProvider extrinsic(String[] columns, String[] headings, Object owner) {
    return extrinsic(columns, headings, owner, false);
  }

  public static ITableLabelProvider extrinsic(String[] columns, String[] headings, Object owner, boolean images) {
    return new ExtrinsicWithColumnData(columns, headings, owner, images);
  }

  /**
   * Each callback passes the capitalised column name, the owner and the row element to the
   * matching MultiMethod.
   */
  private static class Extrinsic extends DynamicTableLabelProvider {

    Extrinsic(String[] columns, Object owner, boolean images) {
      super(columns, owner, null, images);
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
      return getText.invoke(columns[columnIndex], owner, element);
    }

    @Override
    public Color getForeground(Object element, int columnIndex) {
      return getForeground.invoke(columns[columnIndex], owner, element);
    }

    @Override
    public Color getBackground(Object element, int columnIndex) {
      return getBackground.invoke(columns[columnIndex], owner, element);
    }

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
      // getImage is null when images were not requested, so every cell then has no image.
      return (getImage == null) ? null : getImage.invoke(columns[columnIndex], owner, element);
    }

    @Override
    public String getToolTipText(Object element, int columnIndex) {
      return (getColumnToolTipText == null) ? null : getColumnToolTipText.invoke(columns[columnIndex], owner, element);
    }

    @Override
    public String getToolTipText(Object element) {
      return (getToolTipText == null) ? null : getToolTipText.invoke(owner, element);
    }

    /**
     * The owner's dispose lookup runs before the base disposal; any exception is logged through
     * StatusHelper instead of thrown, so super.dispose() still runs.
     */
    @Override
    public void dispose() {
      // The label provider owns the instance that does the property handling.
      try {
        dispose.invoke(owner);
      } catch (Exception e) {
        StatusHelper.DEFAULT.error("Exception in disposal of label provider.", e);
      }
      super.dispose();
    }
  }

  private static class ExtrinsicWithColumnData extends Extrinsic implements ITableColumnDataProvider {

    /**
     * Kept by reference, not copied; it must be at least as long as the highest column index
     * passed to getHeaderLabel.
     */
    private final String[] headings;

    ExtrinsicWithColumnData(String[] columns, String[] headings, Object owner, boolean images) {
      super(columns, owner, images);
      this.headings = headings;
    }

    @Override
    public String getPropertyName(int columnIndex) {
      return columns[columnIndex];
    }

    @Override
    public String getHeaderLabel(int columnIndex) {
      return headings[columnIndex];
    }
  }

  /**
   * Callbacks pass only the column name and the element, with no owner. There is no dispose
   * override because the constructor leaves the dispose lookup null in this mode.
   */
  private static class Intrinsic extends DynamicTableLabelProvider {

    Intrinsic(String[] columns, Class<?> elementType, boolean images) {
      super(columns, null, elementType, images);
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
      return getText.invoke(columns[columnIndex], element);
    }

    @Override
    public Color getForeground(Object element, int columnIndex) {
      return getForeground.invoke(columns[columnIndex], element);
    }

    @Override
    public Color getBackground(Object element, int columnIndex) {
      return getBackground.invoke(columns[columnIndex], element);
    }

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
      return (getImage == null) ? null : getImage.invoke(columns[columnIndex], element);
    }

    @Override
    public String getToolTipText(Object element, int columnIndex) {
      return (getColumnToolTipText == null) ? null : getColumnToolTipText.invoke(columns[columnIndex], element);
    }

    @Override
    public String getToolTipText(Object element) {
      return (getToolTipText == null) ? null : getToolTipText.invoke(element);
    }
  }

  /**
   * Same column data as the extrinsic variant: property names are the capitalised columns, and
   * headings are returned by index.
   */
  private static class IntrinsicWithColumnData extends Intrinsic implements ITableColumnDataProvider {

    private final String[] headings;

    IntrinsicWithColumnData(String[] columns, String[] headings, Class<?> elementType, boolean images) {
      super(columns, elementType, images);
      this.headings = headings;
    }

    @Override
    public String getPropertyName(int columnIndex) {
      return columns[columnIndex];
    }

    @Override
    public String getHeaderLabel(int columnIndex) {
      return headings[columnIndex];
    }
  }

}
