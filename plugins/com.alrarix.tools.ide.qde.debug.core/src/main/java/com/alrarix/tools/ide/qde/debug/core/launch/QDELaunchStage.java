package com.alrarix.tools.ide.qde.debug.core.launch;

/**
 * Enumerates stages in the development on-target processes where an extra launch
 * action may be taken.<br>
 * Only those that (conceptually) involve the operation of a
 * {@link ILaunchConfiguration} are defined.
 */
public enum QDELaunchStage {

    /** A download hasn't yet taken place. */
    PRE_DOWNLOAD,
    /** A download has just finished. */
    POST_DOWNLOAD,
    /** A process is about to be launched on the target, ostensibly to start debugging. */
    PRE_LAUNCH,
    /** A process has been launched on the target, ostensibly for debugging. */
    POST_LAUNCH,
    /** A session has been completed, organized or prematurely. */
    PRE_RELEASE,
    /** A session has been completed. */
    POST_RELEASE;

    private static final String QDE_TOOL_LAUNCH_ID_PREFIX  = "com.alrarix.tools.ide.qde.ui.launch."; //$NON-NLS-1$

    /**
     * PRE_LAUNCH gives "com.alrarix.tools.ide.qde.ui.launch.PRE_LAUNCH".
     */
    private final String id = QDE_TOOL_LAUNCH_ID_PREFIX + this.name();

    /** The launch stage's fully qualified ID. */
    public String id() {
        return this.id;
    }

    /** Returns the {@link QDELaunchStage} for a valid fully qualified launch ID. <br>
     * Returns {@code null} for a {@code null} ID.
     */
    public static QDELaunchStage forID(String id) {
        QDELaunchStage result = null;
        if (id != null) {
            // Only the text after the last dot is used and the prefix is not checked, so
            // "a.b.POST_RELEASE" yields POST_RELEASE. An ID without a dot is used whole.
            final String name = id.substring(id.lastIndexOf('.') + 1);
            // valueOf throws IllegalArgumentException for a name that is not a constant.
            result = valueOf(name);
        }
        return result;
    }
}
