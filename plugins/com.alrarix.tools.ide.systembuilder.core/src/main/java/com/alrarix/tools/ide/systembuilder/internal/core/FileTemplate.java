package com.alrarix.tools.ide.systembuilder.internal.core;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.alrarix.tools.utils.TemplateInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Initializes a new file instance from the specified template.
 */
public class FileTemplate {
    /**
     * Enumerates the classes of template.
     */
    public static enum Kind {
        /**
         * Indicates a Makefile or Makefile fragment.
         */
        MAKEFILE("makefiles", ".mk"), //$NON-NLS-1$ //$NON-NLS-2$

        /**
         * Indicates a buildfile.
         */
        BUILDFILE("buildfiles"); //$NON-NLS-1$

        /**
         * Folder under templates/ that holds this kind of template.
         */
        private final String path;

        /**
         * Appended to every name. It is null for buildfiles, which then get only a .frag suffix
         * when they are fragments.
         */
        private final String extension;

        /**
         * Not instantiable by clients.
         */
        private Kind(String path) {
            this(path, null);
        }

        /**
         * Not instantiable by clients.
         */
        private Kind(String path, String extension) {
            this.path = path;
            this.extension = extension;
        }

        /**
         * Computes the path of the template, starting at the bundle root. The internal template name is used with
         * prefixes and suffixes to locate specific kinds and subkinds of templates.
         * 
         * @param name
         *            The base name of the template.
         * @param isFragment
         *            Whether to indicate that the template is a fragment.
         * @return The name to be used to load the template.
         */
        String getEntryPath(String name, boolean isFragment) {

            // Examples: MAKEFILE "mkrec" as a fragment gives templates/makefiles/mkrec.mkfrag.
            // BUILDFILE "x" as a fragment gives templates/buildfiles/x.frag, and otherwise
            // templates/buildfiles/x.
            StringBuilder result = new StringBuilder(32)
                .append("templates/") //$NON-NLS-1$
                .append(this.path).append("/") //$NON-NLS-1$
                .append(name);

            if (this.extension != null) {
                result.append(this.extension);
            }

            if (isFragment) {
                if (this.extension == null) {
                    result.append("."); //$NON-NLS-1$
                }

                result
                    .append("frag"); //$NON-NLS-1$
            }

            return result.toString();
        }
    }

    private final Kind kind;

    private final URL url;

    private VariableDelegator variables = new VariableDelegator();

    /**
     * Same as {@link #FileTemplate(String, boolean) FileTemplate(filename, false)}.
     */
    public FileTemplate(String filename) {

        this(Kind.MAKEFILE, filename, false);
    }

    /**
     * Same as {@link #FileTemplate(Kind, String, boolean) FileTemplate(kind, filename, false)}.
     */
    public FileTemplate(Kind kind, String filename) {

        this(kind, filename, false);
    }

    /**
     * Initializes me with a template of some internal name.
     * 
     * @param filename
     *            The name of a template file, excluding its type suffix.
     * @param isFragment
     *            Whether to indicate that the template is a fragment.
     */
    public FileTemplate(String filename, boolean isFragment) {

        this(Kind.MAKEFILE, filename, isFragment);
    }

    /**
     * Initializes me with a template of some internal name.
     * 
     * @param kind
     *            The kind of template (the type of the source file).
     * @param filename
     *            The name of a template file, excluding its type suffix.
     * @param isFragment
     *            Whether to indicate that the template is a fragment.
     */
    public FileTemplate(Kind kind, String filename, boolean isFragment) {

        super();

        this.kind = kind;

        String entryPath = kind.getEntryPath(filename, isFragment);

        // Requires the plugin to be started, since getDefault is null otherwise. getEntry returns
        // null when the bundle has no such entry.
        this.url = CorePlugin.getDefault().getBundle().getEntry(entryPath.toString());

        return;
    }

    public final Kind getKind() {
        return this.kind;
    }

    public InputStream open()
        throws IOException {

        // Each call returns a new stream, which the caller must close. Placeholders have the
        // {{NAME}} form.
        return new TemplateInputStream(this.url, this.variables, "\\{\\{((?:.(?!\\{\\{))+)\\}\\}"); //$NON-NLS-1$
    }

    /**
     * Sets a template variable whose substitution is fixed.
     * 
     * @param name
     *            The variable name.
     * @param literal
     *            A literal value to substitute.
     * 
     * @see #setVariable(String, Supplier)
     */
    public void setVariable(String name, String literal) {

        // The literal is wrapped in a constant supplier, so both setters store variables the same
        // way.
        this.variables.addVariable(name, Suppliers.ofInstance(literal));

        return;
    }

    /**
     * Sets a template variable whose substitution is chosen from a (lazy) supplier of its values.
     * 
     * @param name
     *            The variable name.
     * @param value
     *            A supplier of its values.
     * 
     * @see #setVariable(String, String)
     */
    public void setVariable(String name, Supplier<String> value) {

        this.variables.addVariable(name, value);

        return;
    }
}
