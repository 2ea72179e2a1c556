/*
 * Property key named "errorMessage" with a shared INSTANCE. The constructor is public, so other
 * instances can also be created.
 */
package com.alrarix.tools.ide.common.sessions.props;

import com.alrarix.tools.ide.common.sessions.core.QModelPropertyKey;

public class QSessionErrorProperty extends QModelPropertyKey {
	public static QSessionErrorProperty INSTANCE = new QSessionErrorProperty();
	public QSessionErrorProperty() {
		super("errorMessage"); //$NON-NLS-1$
	}
}
