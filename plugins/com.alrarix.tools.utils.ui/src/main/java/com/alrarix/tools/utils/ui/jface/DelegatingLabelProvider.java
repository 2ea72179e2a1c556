/*
 * Merges several label providers into one by calling methods on each of them by name through
 * reflection, so a provider only needs whichever methods it actually has. Value methods go through
 * first, which asks the providers in iteration order and returns the first non-null result, or a
 * default when every provider gives null or lacks the method. Listener and dispose calls go
 * through the void invoke, which reaches every provider. The nested DelegatingColumnLabelProvider
 * wraps an instance so that the same lookup also serves a column viewer's ColumnLabelProvider
 * hooks, tooltip methods included.
 */
package com.alrarix.tools.utils.ui.jface;

import com.alrarix.tools.utils.Reflector;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class DelegatingLabelProvider implements IFontProvider, IColorProvider, ILabelProvider, ITableLabelProvider {
    /**
     * Providers in the order they are consulted; their order sets precedence, so earlier providers
     * win whenever they return a non-null value.
     */
    private Iterable<?> providers;

    public DelegatingLabelProvider(Iterable<?> providers) {
        this.providers = providers;
    }

    public DelegatingLabelProvider(Object... providers) {
        this(Arrays.asList(providers));
    }

    /**
     * Looks the method up on the provider's runtime class using a signature built from the
     * argument values, then calls it. A missing method yields null, which first treats the same as
     * a provider returning null. Any other failure, including an exception thrown by the provider
     * itself, is rethrown wrapped in a RuntimeException and stops the iteration.
     */
    @SuppressWarnings("unchecked")
    private <T> T invoke(Object provider, String method, Object... args) {
        try {
            Method m = Reflector.getMethod(provider.getClass(), method, Reflector.signature(args));
            return (T) m.invoke(provider, args);
        } catch (NoSuchMethodException e) {
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Example: with providers [A, B], where A.getText returns null and B.getText returns "x",
     * getText yields "x". If neither has getText, it yields def. Primitive defaults such as false
     * or 0 are boxed so that they fit T.
     */
    protected <T> T first(T def, String method, Object... args) {
        for (Object provider : providers) {
            T result = invoke(provider, method, args);
            if (result != null) return result;
        }
        return def;
    }

    /**
     * Calls the method on every provider for its side effects, discards the results, and skips
     * providers that lack it.
     */
    protected void invoke(String method, Object... args) {
        for (Object provider : providers) {
            invoke(provider, method, args);
        }
    }

    /**
     * ColumnLabelProvider adapter: font, colours, text, image and listeners go through the wrapped
     * provider's own methods, and tooltip queries go straight to first with
     * ColumnLabelProvider-style defaults.
     */
    public static class DelegatingColumnLabelProvider extends ColumnLabelProvider {
        private DelegatingLabelProvider delegate;

        public DelegatingColumnLabelProvider(Iterable<?> providers) {
            delegate = new DelegatingLabelProvider(providers);
        }

        public DelegatingColumnLabelProvider(Object... providers) {
            this(Arrays.asList(providers));
        }

        @Override
        public Font getFont(Object element) {
            return delegate.getFont(element);
        }

        @Override
        public Color getBackground(Object element) {
            return delegate.getBackground(element);
        }

        @Override
        public Color getForeground(Object element) {
            return delegate.getForeground(element);
        }

        @Override
        public Image getToolTipImage(Object object) {
            return delegate.first(null, "getToolTipImage", object);
        }

        @Override
        public String getToolTipText(Object element) {
            return delegate.first(null, "getToolTipText", element);
        }

        @Override
        public Color getToolTipBackgroundColor(Object object) {
            return delegate.first(null, "getToolTipBackgroundColor", object);
        }

        @Override
        public Color getToolTipForegroundColor(Object object) {
            return delegate.first(null, "getToolTipForegroundColor", object);
        }

        @Override
        public Font getToolTipFont(Object object) {
            return delegate.first(null, "getToolTipFont", object);
        }

        @Override
        public Point getToolTipShift(Object object) {
            return delegate.first(null, "getToolTipShift", object);
        }

        /**
         * Defaults of false and 0 apply when no provider returns a value for useNativeToolTip or
         * the tooltip timings.
         */
        @Override
        public boolean useNativeToolTip(Object object) {
            return delegate.first(false, "useNativeToolTip", object);
        }

        @Override
        public int getToolTipTimeDisplayed(Object object) {
            return delegate.first(0, "getToolTipTimeDisplayed", object);
        }

        @Override
        public int getToolTipDisplayDelayTime(Object object) {
            return delegate.first(0, "getToolTipDisplayDelayTime", object);
        }

        @Override
        public int getToolTipStyle(Object object) {
            return delegate.first(SWT.SHADOW_NONE, "getToolTipStyle", object);
        }

        /**
         * Forwards the viewer-and-column form of dispose to each provider that declares a
         * two-argument dispose; it does not call super.
         */
        @Override
        public void dispose(ColumnViewer viewer, ViewerColumn column) {
            delegate.invoke("dispose", viewer, column);
        }

        @Override
        public Image getImage(Object element) {
            return delegate.getImage(element);
        }

        @Override
        public String getText(Object element) {
            return delegate.getText(element);
        }

        @Override
        public void addListener(ILabelProviderListener listener) {
            delegate.addListener(listener);
        }

        @Override
        public void dispose() {
            // The superclass disposal runs first, then every wrapped provider's no-argument
            // dispose.
            super.dispose();
            delegate.dispose();
        }

        @Override
        public boolean isLabelProperty(Object element, String property) {
            return delegate.isLabelProperty(element, property);
        }

        @Override
        public void removeListener(ILabelProviderListener listener) {
            delegate.removeListener(listener);
        }
    }

    @Override
    public Font getFont(Object element) {
        return first(null, "getFont", element);
    }

    @Override
    public Color getBackground(Object element) {
        return first(null, "getBackground", element);
    }

    @Override
    public Color getForeground(Object element) {
        return first(null, "getForeground", element);
    }

    @Override
    public Image getImage(Object element) {
        return first(null, "getImage", element);
    }

    @Override
    public String getText(Object element) {
        return first(null, "getText", element);
    }

    @Override
    public void dispose() {
        invoke("dispose");
    }

    @Override
    public boolean isLabelProperty(Object element, String property) {
        return first(false, "isLabelProperty", element, property);
    }

    @Override
    public void addListener(ILabelProviderListener listener) {
        invoke("addListener", listener);
    }

    @Override
    public void removeListener(ILabelProviderListener listener) {
        invoke("removeListener", listener);
    }

    /**
     * The column index is passed as a boxed argument, so the lookup signature is built from it
     * along with the element.
     */
    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        return first(null, "getColumnImage", element, columnIndex);
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
        return first(null, "getColumnText", element, columnIndex);
    }

}
