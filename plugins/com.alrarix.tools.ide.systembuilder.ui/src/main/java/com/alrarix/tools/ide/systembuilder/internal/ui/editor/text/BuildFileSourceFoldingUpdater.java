/*
 * Keeps the editor's folding regions in step with the document's partitions. On creation and after
 * each partitioning change it walks the partition positions in offset order. Script and
 * inline-file partitions become line-aligned regions, and runs of whole-line comments on
 * consecutive lines merge into one region. The difference is then applied to the projection
 * annotation model in one modifyAnnotations call. projectionAnnotations remembers which annotation
 * covers which region between passes, so a region that is found again keeps its existing
 * annotation while the rest are deleted or added.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.text;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.alrarix.tools.utils.StringUtil;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitionerExtension2;
import org.eclipse.jface.text.IDocumentPartitioningListener;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.swt.widgets.Display;

public class BuildFileSourceFoldingUpdater implements IDocumentPartitioningListener {
	/**
	 * Orders positions by offset, then by length, so the scan sees partitions in document order;
	 * e.g. (10,5) comes before (10,8), which comes before (12,1).
	 */
	private static class PositionOrdering extends Ordering<Position> {
		static final PositionOrdering INSTANCE = new PositionOrdering();

		@Override
		public int compare(final Position o1, final Position o2) {
			int result = o1.offset - o2.offset;
			if (result == 0) {
				result = o1.length - o2.length;
			}
			return result;
		}
	}

	/**
	 * Only these partition types produce folding regions; comment partitions fold only as merged
	 * runs, and every other type never folds.
	 */
	private final Set<String> collapsibleContentTypes = Sets
			.newHashSet(BuildFileSourcePartitionScanner.COMMENT, BuildFileSourcePartitionScanner.SCRIPT,
					BuildFileSourcePartitionScanner.INLINE_FILE);
	private final ProjectionAnnotationModel projectionModel;
	/**
	 * Annotations currently in the model, mapped to the region each covers; each pass compares
	 * against this and updates it at the end.
	 */
	private Map<ProjectionAnnotation, CollapsibleRegion> projectionAnnotations = Maps.newHashMap();

	public BuildFileSourceFoldingUpdater(final IDocument document, final ProjectionAnnotationModel projectionModel) {
		this.projectionModel = projectionModel;
		// The initial folding is built at once, on the calling thread.
		updateFolding(document);
	}

	@Override
	public void documentPartitioningChanged(final IDocument document) {
		// Display.getCurrent() is non-null only on a UI thread, so this must be notified on the
		// display thread; the update itself runs later from the event loop.
		Display.getCurrent().asyncExec(new Runnable() {
			@Override
			public void run() {
				updateFolding(document);
			}
		});
	}

	private void updateFolding(final IDocument document) {
		// Every known annotation starts as a deletion candidate; update() takes back those whose
		// region is found again.
		Set<ProjectionAnnotation> toDelete = Sets.newHashSet(projectionAnnotations.keySet());
		// Region-to-annotation lookup relies on Position equality of offset and length, with
		// CollapsibleRegion.hashCode kept consistent with it.
		Map<CollapsibleRegion, ProjectionAnnotation> existingAnnotations = invert(projectionAnnotations);
		Map<ProjectionAnnotation, CollapsibleRegion> newAnnotations = Maps.newHashMap();
		// The partitioner must implement IDocumentPartitionerExtension2; its first managing
		// category holds the partition positions read below.
		String posCat = ((IDocumentPartitionerExtension2) document.getDocumentPartitioner())
				.getManagingPositionCategories()[0];
		// A failure anywhere in the pass, such as a BadLocationException, ends it in the empty
		// catch; if that happens before modifyAnnotations, the model and the map stay as they
		// were.
		try {
			// comment is the run being built and commentLine the line of its last partition; -1
			// means no run yet.
			CollapsibleRegion comment = null;
			int commentLine = -1;
			for (Position next : PositionOrdering.INSTANCE.sortedCopy(Arrays.asList(document.getPositions(posCat)))) {
				String contentType = document.getContentType(next.getOffset());
				if (collapsibleContentTypes.contains(contentType)) {
					// Only comments with nothing but whitespace before them on their line join a
					// run; a trailing comment after other text ends the open run and gets no
					// region of its own.
					if (BuildFileSourcePartitionScanner.COMMENT.equals(contentType)
							&& isCompleteLineComment(document, next.getOffset())) {
						if (comment == null) {
							comment = new CollapsibleRegion(next.getOffset(), next.getLength());
							commentLine = document.getLineOfOffset(next.getOffset());
							continue;
						}
						int line = document.getLineOfOffset(next.getOffset());
						// A comment on the very next line extends the run to its end; e.g. run
						// (0,10) and a next comment at (11,12) give length 11+12-0 = 23.
						if (line == commentLine + 1) {
							comment.setLength((next.getOffset() + next.getLength()) - comment.getOffset());
						}
						else {
							// A gap of one or more lines closes the run and starts a new one at
							// this comment.
							updateComment(document, comment, existingAnnotations, toDelete, newAnnotations);
							comment = new CollapsibleRegion(next.getOffset(), next.getLength());
						}
						commentLine = line;
						continue;
					}
					// A script or inline-file partition also ends any open run before its own
					// region is added.
					if (comment != null) {
						updateComment(document, comment, existingAnnotations, toDelete, newAnnotations);
						comment = null;
					}
					if (!BuildFileSourcePartitionScanner.COMMENT.equals(contentType)) {
						// Scripts and inline files fold as whole lines.
						CollapsibleRegion reg = normalizedPosition(document, next.getOffset(), next.getLength());
						update(reg, existingAnnotations, toDelete, newAnnotations);
					}
				}
				else if (comment != null) {
					updateComment(document, comment, existingAnnotations, toDelete, newAnnotations);
					comment = null;
				}
			}
			// Flushes a run that reaches the last partition.
			if (comment != null) {
				updateComment(document, comment, existingAnnotations, toDelete, newAnnotations);
				comment = null;
			}
			List<ProjectionAnnotation> toUpdate = Lists.newArrayList();
			// Old annotations still marked for deletion are kept when a new region starts at the
			// same offset: the old region takes the new length, the new annotation is dropped, and
			// the old one is sent as modified. E.g. old (40,30) and new (40,45) make the old
			// region (40,45), updated in place.
			for (Iterator<ProjectionAnnotation> iter = toDelete.iterator(); iter.hasNext();) {
				ProjectionAnnotation next = iter.next();
				CollapsibleRegion reg = projectionAnnotations.get(next);
				if (reg != null) {
					CollapsibleRegion replacement = findCoincidentRegion(reg, newAnnotations.values());
					if (replacement != null) {
						reg.setLength(replacement.getLength());
						newAnnotations.remove(replacement.annotation());
						toUpdate.add(next);
						iter.remove();
					}
				}
			}
			// One call removes, adds and updates, so the model changes in a single step.
			projectionModel.modifyAnnotations((Annotation[]) Iterables.toArray(toDelete, ProjectionAnnotation.class),
					newAnnotations, (Annotation[]) Iterables.toArray(toUpdate, ProjectionAnnotation.class));
			// Brings the remembered map in line with what was just sent to the model.
			projectionAnnotations.keySet().removeAll(toDelete);
			projectionAnnotations.putAll(newAnnotations);
		}
		catch (Exception e) {
			// Ignore
		}
	}

	/**
	 * Returns the first region in search whose offset equals region's offset, ignoring length, or
	 * null; if several match, the iteration order of search decides which one.
	 */
	private static CollapsibleRegion findCoincidentRegion(final CollapsibleRegion region,
			final Iterable<CollapsibleRegion> search) {
		CollapsibleRegion result = null;
		int offset = region.getOffset();
		for (CollapsibleRegion next : search) {
			if (next.getOffset() == offset) {
				result = next;
				break;
			}
		}
		return result;
	}

	/**
	 * Reuses the annotation of an equal existing region by removing it from toDelete; otherwise
	 * creates one, stores it on the region so the reconciling pass can find it, and queues it for
	 * adding.
	 */
	private static void update(final CollapsibleRegion region,
			final Map<CollapsibleRegion, ProjectionAnnotation> existing, final Set<ProjectionAnnotation> toDelete,
			final Map<ProjectionAnnotation, CollapsibleRegion> toAdd) {
		ProjectionAnnotation ann = existing.get(region);
		if (ann != null) {
			toDelete.remove(ann);
		}
		else {
			ann = new ProjectionAnnotation();
			region.setAnnotation(ann);
			toAdd.put(ann, region);
		}
	}

	private static void updateComment(final IDocument doc, final CollapsibleRegion region,
			final Map<CollapsibleRegion, ProjectionAnnotation> existing, final Set<ProjectionAnnotation> toDelete,
			final Map<ProjectionAnnotation, CollapsibleRegion> toAdd) throws BadLocationException {
		int startLine = doc.getLineOfOffset(region.getOffset());
		int endLine = doc.getLineOfOffset(region.getOffset() + region.getLength());
		if (endLine - startLine >= 3) {
			update(region, existing, toDelete, toAdd);
		}
	}

	/**
	 * Swaps keys and values; if two annotations held equal regions, only one of them survives in
	 * the result.
	 */
	private static Map<CollapsibleRegion, ProjectionAnnotation> invert(
			final Map<ProjectionAnnotation, CollapsibleRegion> map) {
		Map<CollapsibleRegion, ProjectionAnnotation> result = Maps.newHashMap();
		for (Map.Entry<ProjectionAnnotation, CollapsibleRegion> next : map.entrySet()) {
			result.put(next.getValue(), next.getKey());
		}
		return result;
	}

	/**
	 * True when only whitespace precedes offset on its line; e.g. "  # x" gives "  " before the
	 * '#', which trims to blank.
	 */
	private boolean isCompleteLineComment(final IDocument doc, final int offset) throws BadLocationException {
		int line = doc.getLineOfOffset(offset);
		int zeroCol = doc.getLineOffset(line);
		String initialText = doc.get(zeroCol, offset - zeroCol).trim();
		return StringUtil.isBlank(initialText);
	}

	/**
	 * Widens the partition to whole lines: it starts at its line's start and, if it ends mid-line,
	 * runs to the end of that line with its delimiter. E.g. line start 20 and partition (25,10)
	 * give (20,15), ending at 35; if 35 lies on a line starting at 30 with length 12, the result
	 * is (20,22).
	 */
	private CollapsibleRegion normalizedPosition(final IDocument doc, final int offset, final int length)
			throws BadLocationException {
		int line = doc.getLineOfOffset(offset);
		int normalizedOffset = doc.getLineOffset(line);
		int delta = offset - normalizedOffset;
		int normalizedLength = length + delta;
		int end = normalizedOffset + normalizedLength;
		line = doc.getLineOfOffset(end);
		int zeroCol = doc.getLineOffset(line);
		if (zeroCol < end) {
			end = zeroCol + doc.getLineLength(line);
			normalizedLength = end - normalizedOffset;
		}
		return new CollapsibleRegion(normalizedOffset, normalizedLength);
	}

	/**
	 * A Position that also carries the annotation created for it, so the reconciling pass can move
	 * from region to annotation.
	 */
	private static class CollapsibleRegion extends Position {
		private ProjectionAnnotation annotation;

		public CollapsibleRegion(final int offset, final int length) {
			this(offset, length, null);
		}

		public CollapsibleRegion(final int offset, final int length, final ProjectionAnnotation annotation) {
			super(offset, length);
			this.annotation = annotation;
		}

		ProjectionAnnotation annotation() {
			return annotation;
		}

		void setAnnotation(final ProjectionAnnotation annotation) {
			this.annotation = annotation;
		}

		@Override
		public int hashCode() {
			// Equal offset and length always give equal hashes, which keeps hashing consistent
			// with Position equality.
			return (getOffset() << 16) | getLength();
		}
	}
}
