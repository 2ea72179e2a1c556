package com.alrarix.tools.ide.mat.internal.core.model;

import com.alrarix.tools.ide.mat.core.model.IMElementChangedListener;
import com.alrarix.tools.ide.mat.core.model.IMModel;
import com.alrarix.tools.ide.mat.core.model.IMSession;

import java.util.List;

/**
 * Root of the logical model; its children are the sessions.
 */
public class MModel extends MData implements IMModel {

	public MModel() {
		super("", MODEL, null); //$NON-NLS-1$
	}

	public IMSession[] getSessions() {
		List list = getChildrenOfType(SESSION);
		return (IMSession[]) list.toArray(new IMSession[list.size()]);
	}

	/**
	 * Returns the session with the given ID, or null.
	 */
	public IMSession getSession(String id) {
		IMSession[] sessions = getSessions();
		for (int i = 0; i < sessions.length; i++) {
			if (sessions[i].getID().equals(id)) {
				return sessions[i];
			}
		}
		return null;
	}

	public void addMElementChangedListener(IMElementChangedListener listener) {
		MModelManager.getModelManager().addMElementChangedListener(listener);
	}

	public void removeMElementChangedListener(IMElementChangedListener listener) {
		MModelManager.getModelManager().removeMElementChangedListener(listener);
	}

	/**
	 * Reads the sessions the model manager stored in mat.xml.
	 */
	protected void generateInfos() {
		MModelManager.getModelManager().readSessions();
	}
}
