/*
 * Classifies a file on disk as executable, shared library or DLL by reading its ELF header with
 * the QDE ELF parser. parse records the kind and getKind reports it.
 */
package com.alrarix.tools.ide.systembuilder.cdt.internal.services;

import com.alrarix.tools.ide.qde.core.internal.QDEElfParser;
import com.alrarix.tools.ide.systembuilder.core.util.IBinaryInspector;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.BinaryKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import java.io.IOException;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.core.runtime.IPath;

public class QNXBinaryInspector implements IBinaryInspector {
    /**
     * Stays NONE until a parse recognizes the file. A later parse that fails or finds another type
     * leaves the last value unchanged.
     */
    private BinaryKind kind = BinaryKind.NONE;

    @Override
    public void parse(Path binaryPath) throws IOException {
        IPath eclipsePath = new org.eclipse.core.runtime.Path(binaryPath.toString());
        IBinaryParser parser = new QDEElfParser();
        try {
            final IBinaryParser.IBinaryFile binary = parser.getBinary(eclipsePath);
            switch (binary.getType()) {
                case IBinaryParser.IBinaryFile.SHARED: {
                    // A shared object counts as a DLL only when its parent directory is named
                    // "dll": lib/dll/foo.so gives DLL, but lib/foo.so gives SHLIB.
                    kind = "dll".equals(binaryPath.parent().lastSegment()) ? BinaryKind.DLL : BinaryKind.SHLIB;
                    break;
                }
                case IBinaryParser.IBinaryFile.EXECUTABLE: {
                    kind = BinaryKind.EXECUTABLE;
                    break;
                }

                default:
                    break;
            }
        } catch (IOException e) {
        }
    }

    @Override
    public BinaryKind getKind() {
        return kind;
    }

}
