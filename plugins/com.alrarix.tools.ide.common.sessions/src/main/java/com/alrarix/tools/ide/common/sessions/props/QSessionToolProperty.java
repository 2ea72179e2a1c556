/*
 * Property key named "tool", reachable through the static INSTANCE or built anew with its public
 * constructor.
 */
package com.alrarix.tools.ide.common.sessions.props;

import com.alrarix.tools.ide.common.sessions.core.QModelPropertyKey;

public class QSessionToolProperty extends QModelPropertyKey {
	public static QSessionToolProperty INSTANCE = new QSessionToolProperty();
	public QSessionToolProperty() {
		super("tool"); //$NON-NLS-1$
	}
}
