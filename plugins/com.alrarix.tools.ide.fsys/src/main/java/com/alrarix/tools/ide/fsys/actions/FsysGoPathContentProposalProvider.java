/*
 * Supplies completion proposals for the go-to-path field. Until a slash or colon is typed it
 * offers every target as "name:/". After that it asks the go-path action to split the input into
 * target and path, walks that target's folders along the typed segments, and offers the subfolders
 * found. getProposals sorts these and keeps the ones whose start matches the input, ignoring case.
 * The changed flag, set during the walk, decides whether fresh names replace the cached list or
 * the cached list is reused.
 */
package com.alrarix.tools.ide.fsys.actions;

import com.alrarix.tools.ide.fsys.FsysPlugin;
import com.alrarix.tools.ide.fsys.core.FsysFolderResource;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetRegistry;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.fsys.core.ITargetPath;
import com.alrarix.tools.ide.fsys.core.TargetPath;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

public class FsysGoPathContentProposalProvider implements IContentProposalProvider {

	private boolean changed = false;
	private List<String> oldFolderNames = new ArrayList<String>();
	private FsysGoPathAction goPathAction;

	private class Proposal implements IContentProposal {

		private final String proposal;

		private int position;

		public Proposal(String proposal) {
			super();
			this.proposal = proposal;
			// The cursor goes to the end of the proposal, so accepting "t1:/usr" leaves the caret
			// after "usr".
			position = proposal.length();
		}
		public String getContent() {
			return proposal;
		}
		public int getCursorPosition() {
			return position;
		}
		public String getDescription() {
			return null;
		}
		public String getLabel() {
			return null;
		}
	}

	public FsysGoPathContentProposalProvider(FsysGoPathAction goPathAction) {
		this.goPathAction = goPathAction;
	}

	public IContentProposal[] getProposals(String contents, int position) {
		String[] proposalStrings = createProposal(contents);
		if (proposalStrings == null)
			return new IContentProposal[0];
		Arrays.sort(proposalStrings);

		ArrayList<Proposal> list = new ArrayList<Proposal>();
		for (int i = 0; i < proposalStrings.length; i++) {
			// The length check keeps substring from throwing. Input "T1:/u" matches "t1:/usr"
			// because the first five characters are compared ignoring case.
			if((proposalStrings[i].length() >= contents.length()) && proposalStrings[i].substring(0, contents.length()).equalsIgnoreCase(contents))
				list.add(new Proposal(proposalStrings[i]));
		}
		return list.toArray(new IContentProposal[list.size()]);
	}


	private String[] createProposal(String contents) {
		if (!contents.startsWith("/") && !contents.contains(":")){ //$NON-NLS-1$ //$NON-NLS-2$
			// No target or absolute path typed yet: offer the target names
			ITargetRegistry reg = TargetCorePlugin.getDefault().getTargetRegistry();
			ITargetConnection[] conns = reg.getTargets();
			List<String> targetNames = new ArrayList<String>();
			for ( int i = 0; i < conns.length; i++) {
				String targetName = conns[i].getAdapter(IProject.class).getName();
				targetNames.add(targetName+":/"); //$NON-NLS-1$
			}
			return targetNames.toArray(new String[targetNames.size()]);
		}

		Map<String, String> targetPath = goPathAction.findTargetPath(contents);
		String targetName = targetPath.get("targetName"); //$NON-NLS-1$
		if (targetName.length() == 0)
			return null;

		FsysFolderResource topFolder = null;
		try {
			topFolder = FsysGoPathAction.getRootFolder(targetName);
		} catch (IOException ex) {
			FsysPlugin.log(ex);
			return null;
		}
		if ( topFolder == null )
			return null;

		String path = targetPath.get("fullPath"); //$NON-NLS-1$
		String prefix = ""; //$NON-NLS-1$
		// An absolute input like "/usr" gets no prefix. For "t1:/usr", findTargetPath returns
		// fullPath "/usr", so "t1:" is put back to keep proposals in the typed form.
		if (contents.startsWith("/") == false) //$NON-NLS-1$
			prefix = targetName + ":"; //$NON-NLS-1$

		FsysFolderResource[] subFolders = getSubFolders(topFolder, path);
		if ( subFolders == null )
			return null;

		// Strip folder to just names
		List<String> folderNames = new ArrayList<String>();
		for ( int i = 0; i < subFolders.length; i++) {
			String folderName = subFolders[i].getName();
			// Dot entries are never offered.
			if (folderName.equals(".") || folderName.equals("..")) //$NON-NLS-1$ //$NON-NLS-2$
				continue;
			// Path "/usr/" plus "lib" gives "/usr/lib", and "/usr" gets a slash inserted to give
			// the same result.
			if (path.endsWith("/")) //$NON-NLS-1$
				folderNames.add(prefix+path+folderName );
			else
				folderNames.add(prefix+path+"/"+folderName); //$NON-NLS-1$
		}

		// If the walk stopped at an unmatched segment, such as a half-typed "/usr/li", the names
		// cached for "/usr" are returned. The filter in getProposals can then still narrow them to
		// "/usr/lib".
		if ( changed ) {
			oldFolderNames.clear();
			for (String folderName : folderNames) {
				oldFolderNames.add(folderName);
			}
			return folderNames.toArray(new String[folderNames.size()]);
		}
		return oldFolderNames.toArray(new String[oldFolderNames.size()]);
	}

	private FsysFolderResource[] getSubFolders(FsysFolderResource topFolder, String path) {

		// The flag stays true unless a segment is not found. An I/O error returns null and leaves
		// the flag true.
		changed = true;
		ITargetPath tPath = new TargetPath(path);

		for ( int i = 0; i < tPath.segmentCount(); i++ ) {
			FsysFolderResource folder = null;
			try {
				folder = topFolder.getFolder(tPath.segment(i));
			} catch (IOException e) {
				return null;
			}
			// The walk stops at the first missing segment, so getFolders lists the children of the
			// deepest folder matched.
			if (folder == null) {
				changed = false;
				break;
			}

			topFolder = folder;
		}

		return topFolder.getFolders();
	}
}
