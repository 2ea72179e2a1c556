package com.alrarix.tools.ide.tests.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.core.resources.ResourceMetadataCatalogue;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.Test;

/**
 * Metadata kept per workspace resource, found again after a restart of the catalogue,
 * and dropped when the resource or its project is deleted.
 */
public class ResourceMetadataTest {

	static class Note extends ResourceMetadataCatalogue.ResourceMetadata {
		String text;

		@Override
		protected void doLoad(File location) throws IOException {
			text = new String(Files.readAllBytes(location.toPath()), StandardCharsets.UTF_8);
		}

		@Override
		protected void doSave(File location) throws IOException {
			Files.write(location.toPath(), text.getBytes(StandardCharsets.UTF_8));
		}

		File store() {
			return getStore();
		}
	}

	static class Notes extends ResourceMetadataCatalogue<Note> {
		Notes() {
			super("notes"); //$NON-NLS-1$
		}

		@Override
		protected Note createMetadata(IResource resource) {
			return new Note();
		}
	}

	/** The catalogue drops metadata from resource change events, which may come after the delete returns. */
	private static boolean gone(File store) throws InterruptedException {
		for (int i = 0; i < 600 && store.exists(); i++) // the change event waits for any workspace operation running
			Thread.sleep(100);
		return !store.exists();
	}

	@Test
	public void metadataFollowsTheResource() throws Exception {
		IProject project = UiSupport.project("resourceMetadataTest"); //$NON-NLS-1$
		Notes notes = new Notes();
		try {
			IFile file = project.getFile("a.txt"); //$NON-NLS-1$
			file.create(new java.io.ByteArrayInputStream(new byte[0]), true, null);
			Note note = notes.getMetadata(file);
			assertNull(note.text);
			note.text = "reviewed"; //$NON-NLS-1$
			note.save();

			Notes again = new Notes();
			assertEquals("reviewed", again.getMetadata(file).text); //$NON-NLS-1$
			again.dispose();

			File fileStore = note.store();
			File projectStore = fileStore.getParentFile();
			file.delete(true, null);
			// the change event is sent now, not when the workspace gets round to it
			ResourcesPlugin.getWorkspace().checkpoint(false);
			assertTrue("deleted with the file", gone(fileStore)); //$NON-NLS-1$
			assertTrue(projectStore.exists());
			project.delete(true, true, null);
			assertTrue("deleted with the project", gone(projectStore)); //$NON-NLS-1$
		} finally {
			notes.dispose();
			if (project.exists())
				project.delete(true, true, null);
		}
	}

	@Test
	public void closedProjectKeepsItsMetadata() throws Exception {
		IProject project = UiSupport.project("resourceMetadataClosedTest"); //$NON-NLS-1$
		Notes notes = new Notes();
		try {
			IFile file = project.getFile("a.txt"); //$NON-NLS-1$
			file.create(new java.io.ByteArrayInputStream(new byte[0]), true, null);
			Note note = notes.getMetadata(file);
			note.text = "reviewed"; //$NON-NLS-1$
			note.save();
			project.close(null);
			// a catalogue registered now reconciles the stored metadata in the background
			new Notes().dispose();
			for (Job job : Job.getJobManager().find(null))
				if ("Resource metadata".equals(job.getName())) //$NON-NLS-1$
					job.join();
			assertTrue(note.store().exists());
		} finally {
			notes.dispose();
			if (project.exists())
				project.delete(true, true, null);
		}
	}
}
