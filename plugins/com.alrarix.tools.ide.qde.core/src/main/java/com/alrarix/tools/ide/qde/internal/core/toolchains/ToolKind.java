package com.alrarix.tools.ide.qde.internal.core.toolchains;

import com.alrarix.tools.utils.IEnumerator;

/**
 * Represents the kind of compilation tool.
 */
public enum ToolKind implements IEnumerator<ToolKind> {

    /** The tool indicator for a null tool */
    @IEnumerator.NullValue NULL("", "<none>"), //$NON-NLS-1$ //$NON-NLS-2$

    /** The tool indicator for a C compiler */
    C_COMPILER("CC", "C Compiler"), //$NON-NLS-1$ //$NON-NLS-2$

    /** The tool indicator for a C++ compiler */
    CPP_COMPILER("CXX", "C++ Compiler"), //$NON-NLS-1$ //$NON-NLS-2$

    /** The tool indicator for a assembler */
    ASSEMBLER("AS", "Assembler"), //$NON-NLS-1$ //$NON-NLS-2$

    /** The tool indicator for linker */
    LINKER("LD", "Linker"), //$NON-NLS-1$ //$NON-NLS-2$

    /** The tool indicator for archiver */
    ARCHIVER("AR", "Archiver"), //$NON-NLS-1$ //$NON-NLS-2$

    /** The tool indicator for debugger */
    DEBUGGER("DB", "Debugger"); //$NON-NLS-1$ //$NON-NLS-2$

    private final String key;

    private final String displayName;

    /**
     * Each key must be distinct, since forKey looks constants up by it.
     */
    private ToolKind(String key, String displayName) {
        this.key = key;
        this.displayName = displayName;
    }

    /**
     * Gets the key used to uniquely identify this kind. The key must uniquely
     * identify this kind and must be consistent between changes in the source
     * code.
     * @return The key used to uniquely identify this kind.
     */
    public String key() {
        return key;
    }

    /**
     * Gets the user-friendly display name for this kind.
     * @return The user-friendly display name for this kind.
     */
    public String displayName() {
        return displayName;
    }

    /**
     * Answers true when this property is a null value. This method does what
     * {@code enum.ordinal() == 0} would do.
     * @return True if this property is a null value; false otherwise.
     */
    public boolean isNull() {
        // This matches ordinal() == 0 only while NULL stays the first constant declared.
        return this == NULL;
    }

    @Override
    public ToolKind[] otherValues() {
        return IEnumerator.Util.otherValues(this);
    }

    /**
     * Gets the value for a particular key value. Simply passing the result
     * of {@link #key()} should always return the same tool; however, this
     * state is not enforced.
     * @param key the possibly null key to find the tool for.
     * @return The tool kind for the given key value.
     */
    public ToolKind forKey(String key) {
        // The receiver is never used, so any constant, such as NULL, can be used to call this
        // lookup.
        return IEnumerator.Util.valueForKey(ToolKind.class, key);
    }

}
