/*
 * Label provider that finds its text, colour, image and dispose methods by matching method names
 * through MultiMethod. An extrinsic provider matches methods on an owner object and passes each
 * element to them. An intrinsic provider matches methods on the element's own type. The factory
 * methods pick one of the two private subclasses, and the chosen subclass forwards each label
 * query, along with the property string, to the matching MultiMethod.
 */
package com.alrarix.tools.utils.ui.jface;

import com.alrarix.tools.utils.MultiMethod;
import com.alrarix.tools.utils.StatusHelper;

import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public abstract class DynamicLabelProvider extends BaseLabelProvider implements ILabelProvider, IColorProvider {
    final MultiMethod<String> getText;
    final MultiMethod<Color> getForeground;
    final MultiMethod<Color> getBackground;
    final MultiMethod<Image> getImage;
    final MultiMethod<Void> dispose;
    /**
     * Passed with every lookup call; it becomes "" when none is given.
     */
    final String property;
    /**
     * Object whose methods an extrinsic provider calls; it defaults to this provider, so
     * subclasses may declare the matching methods themselves.
     */
    final Object owner;

    /**
     * Uses this provider as the owner, with no property and no image lookup.
     */
    public DynamicLabelProvider() {
        this(null, null, null, false);
    }

    public DynamicLabelProvider(String property, boolean images) {
        this(null, null, property, images);
    }

    DynamicLabelProvider(Object owner, Class<?> elementType, String property, boolean images) {
        this.property = property == null ? "" : property;
        this.owner = owner == null ? this : owner;
        // Without an element type, methods are found on the owner and take the element as their
        // one argument. With an element type, getText is looked up on that type with no arguments.
        // Colours and image are also looked up on that type, with no arguments, and there is no
        // dispose method.
        if (elementType == null) {
            getText = MultiMethod.on(this.owner, "get(.*)Text", 1);
            // Either suffix matches, so both getNameColor and getNameForeground are candidates for
            // the foreground. The group captures whatever lies between get and the suffix.
            getForeground = MultiMethod.on(this.owner, "get(.*)(?:Color|Foreground)", 1);
            getBackground = MultiMethod.on(this.owner, "get(.*)Background", 1);
            // When images is false, the field stays null and getImage returns null.
            getImage = !images ? null :  MultiMethod.on(this.owner, "get(.*)Image", 1);
            dispose = MultiMethod.on(this.owner, "dispose", 0);
        } else {
            getText = MultiMethod.on(elementType, "get(.*)Text", 0);
            getForeground = MultiMethod.on(elementType, "get(.*)(?:Color|Foreground)", 0);
            getBackground = MultiMethod.on(elementType, "get(.*)Background", 0);
            getImage = !images ? null :  MultiMethod.on(elementType, "get(.*)Image", 0);
            dispose = null;
        }
    }

    /**
     * The shorter overloads default to no property and no images.
     */
    public static ILabelProvider intrinsic(Class<?> elementType) {
        return intrinsic(elementType, null, false);
    }

    public static ILabelProvider intrinsic(Class<?> elementType, String property) {
        return intrinsic(elementType, property, false);
    }

    public static ILabelProvider intrinsic(final Class<?> elementType, final String property, final boolean images) {
        return (new Intrinsic(elementType, property, images));
    }

    public static ILabelProvider extrinsic(Object owner) {
        return extrinsic(owner, null, false);
    }

    public static ILabelProvider extrinsic(Object owner, String property) {
        return extrinsic(owner, property, false);
    }

    public static ILabelProvider extrinsic(final Object owner, final String property, final boolean images) {
        return (new Extrinsic(owner, property, images));
    }

    private static class Extrinsic extends DynamicLabelProvider {

        Extrinsic(Object owner, String property, boolean images) {
            super(owner, null, property, images);
        }

        @Override
        public String getText(Object element) {
            return getText.invoke(property, owner, element);
        }

        @Override
        public Color getForeground(Object element) {
            return getForeground.invoke(property, owner, element);
        }

        @Override
        public Color getBackground(Object element) {
            return getBackground.invoke(property, owner, element);
        }

        @Override
        public Image getImage(Object element) {
            return getImage == null ? null : getImage.invoke(property, owner, element);
        }

        @Override
        public void dispose() {
            // Any failure in the owner's dispose is logged rather than thrown, so the base
            // disposal still runs.
            try {
                dispose.invoke(owner);
            } catch (Exception e) {
                StatusHelper.DEFAULT.error("Exception in disposal of label provider.", e);
            }
            super.dispose();
        }
    }

    /**
     * Has no dispose override, so the null dispose field is never called.
     */
    private static class Intrinsic extends DynamicLabelProvider {
        Intrinsic(Class<?> elementType, String property, boolean images) {
            super(null, elementType, property, images);
        }

        @Override
        public String getText(Object element) {
            return getText.invoke(property, element);
        }

        @Override
        public Color getForeground(Object element) {
            return getForeground.invoke(property, element);
        }

        @Override
        public Color getBackground(Object element) {
            return getBackground.invoke(property, element);
        }

        @Override
        public Image getImage(Object element) {
            return getImage == null ? null : getImage.invoke(property, element);
        }
    }
}
