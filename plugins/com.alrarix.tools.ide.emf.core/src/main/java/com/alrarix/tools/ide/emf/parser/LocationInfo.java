/*
 * Records where parsed EMF objects sit in source text, as a tree of ranges attached to each
 * EObject as an adapter. A caller pushes a compound range for an object, reports spans through
 * update, and pops when the object is done; commit unwinds to the root that the constructor
 * pushes. Each range keeps its children in a TreeSet ordered by start, end and key. A new child
 * span stretches or shifts its parent's span, and the change climbs up to the root. The
 * ITextPositionLocator converts lines and columns to offsets and is told when ranges are added,
 * updated or removed; OffsetInfo offers the same operations relative to a base position.
 */
package com.alrarix.tools.ide.emf.parser;

import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.emf.util.EcoreUtil2;
import com.alrarix.tools.utils.collect.Iterables2;

import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;

public class LocationInfo implements ILocationInfo {

	/**
	 * A text span bound to one EObject and also a node in the range tree; start and end stay -1
	 * until the first update, which is also when the range joins its parent's children.
	 */
	private class RangeAdapter extends AdapterImpl implements CompoundRange {
		private RangeAdapter parent;
		private Object key;
		/**
		 * Sorted by compareTo; null for a leaf until its first child is added, and reset to null
		 * by delete.
		 */
		SortedSet<Range> children;
		private int start = -1;
		private int end = -1;
		private Object data;

		RangeAdapter() {
			this.children = Sets.newTreeSet();
		}

		/**
		 * Takes the current stack top as parent but does not enter its children until the first
		 * update, so a pushed range without a span is not found by navigation or lookup.
		 */
		RangeAdapter(EObject target) {
			this.parent = top();
			target.eAdapters().add(this);
		}

		@Override
		public RangeAdapter parent() {
			return parent;
		}

		@Override
		public boolean isAncestorOf(Range other) {
			// A range counts as its own ancestor; the walk follows other's parent chain, so the
			// root is an ancestor of every attached range.
			return other == null ? false : other == this ? true : isAncestorOf(other.parent());
		}

		@Override
		public CompoundRange commonAncestor(Range other) {
			CompoundRange result = null;
			if (other != null) {
				result = this;
				// Climbs from this range until one contains other; null when other is null or no
				// shared ancestor exists.
				while (result != null && !result.isAncestorOf(other)) {
					result = result.parent();
				}
			}
			return result;
		}

		@Override
		public boolean isRoot() {
			return false;
		}

		@Override
		public int getLine() {
			return start < 0 ? 0 : locator.lineOfOffset(start);
		}

		@Override
		public int getStart() {
			return start;
		}

		@Override
		public int getEnd() {
			return end;
		}

		/**
		 * A successful removal re-fits this range to its remaining children through update(Range,
		 * boolean).
		 */
		boolean remove(Range range) {
			boolean result = children == null ? false : children.remove(range);
			if (result) {
				update(range, true);
			}
			return result;
		}

		boolean add(Range range) {
			if (children == null) {
				children = Sets.newTreeSet();
			}
			boolean result = children.add(range);
			if (result) {
				update(range, false);
			}
			return result;
		}

		/**
		 * Leaving the old parent shrinks that parent's span, and joining the new one stretches it
		 * via add.
		 */
		void setParent(RangeAdapter newParent) {
			if (parent != null) {
				parent.remove(this);
			}
			parent = newParent;
			if (newParent != null) {
				newParent.add(this);
			}
		}

		@Override
		public boolean isCompound() {
			if (children == null || children.isEmpty()) {
				return false;
			}
			return true;
		}

		@Override
		public SortedSet<Range> children() {
			return children;
		}

		@Override
		public void setKey(Object key) {
			this.key = key;
		}

		@Override
		public Object key() {
			return key;
		}

		@Override
		public Range child(Object key) {
			// The key must be non-null, since HasKey calls key.equals.
			return !isCompound() ? null : Iterables2.any(children(), new HasKey(key));
		}

		@Override
		public void update(int start, int end) {
			if (start != this.start || end != this.end) {
				doUpdate(start, end);
			}
		}

		private void doUpdate(int start, int end) {
			boolean firstUpdate = this.start == -1;
			// The range leaves the parent's TreeSet before start and end change, because its sort
			// position depends on them and the set could not find it after an in-place change; it
			// goes back only if it was there or this is its first span.
			boolean reAdd = parent().remove(this);
			this.start = start;
			this.end = end;
			if (reAdd || firstUpdate) {
				parent().add(this);
			}
			if (firstUpdate) {
				locator.rangeAdded(this);
			}
			else {
				locator.rangeUpdated(this);
			}
		}

		/**
		 * Keeps this span around its children. Example: children (5,10) and (12,20) with this at
		 * (5,20); adding (2,4), now first, gives (2,20), while a child landing in the middle
		 * changes nothing. After a removal the span runs from the first child's start to the last
		 * child's end, and stays as is if no child remains.
		 */
		void update(Range child, boolean remove) {
			SortedSet<? extends Range> children = children();
			if (remove) {
				if (!children.isEmpty()) {
					update(children.first().getStart(), children.last().getEnd());
				}
			}
			else {
				if (children.size() == 1) {
					update(child.getStart(), child.getEnd());
				}
				else if (child == children.first()) {
					update(child.getStart(), end);
				}
				else if (child == children.last()) {
					update(start, child.getEnd());
				}
			}
		}

		@Override
		public void updatePosition(int offset, int length) {
			update(offset, offset + length);
		}

		@Override
		public Object getData() {
			return data;
		}

		@Override
		public Object setData(Object data) {
			Object result = this.data;
			this.data = data;
			return result;
		}

		@Override
		public EObject getTarget() {
			return (EObject) super.getTarget();
		}

		@Override
		public boolean isAdapterForType(Object type) {
			if (type == RangeAdapter.class || type == Range.class) {
				return true;
			}
			return false;
		}

		@Override
		public void unsetTarget(Notifier oldTarget) {
			if (parent() != null) {
				parent().remove(this);
			}
			locator.rangeRemoved(this);
			super.unsetTarget(oldTarget);
		}

		@Override
		public void delete() {
			if (isCompound()) {
				// Children are copied and the set cleared first, so each child's delete finds
				// nothing to remove here and triggers no span update during the loop.
				Range[] toDelete = children.toArray(new Range[children.size()]);
				children.clear();
				for (Range next : toDelete) {
					next.delete();
				}
				children = null;
			}
			if (target != null) {
				target.eAdapters().remove(this);
			}
			// A parent left without children is deleted too, cascading upward; the root ignores
			// delete, so the cascade stops there.
			if (parent() != null && !parent().isCompound()) {
				parent().delete();
			}
		}

		@Override
		public int compareTo(Range o) {
			// A keyed range sorts before a keyless one; keys of different classes or not
			// Comparable compare as 0, so the TreeSet treats such ranges as equal and add returns
			// false.
			int result = start - o.getStart();
			if (result == 0) {
				result = end - o.getEnd();
				if (result == 0) {
					if (key != null) {
						result = o.key() == null ? -1 : keyCompare(key, o.key());
					}
					else if (o.key() != null) {
						result = 1;
					}
				}
			}
			return result;
		}

		private int keyCompare(Object key1, Object key2) {
			int result = 0;
			if (key1.getClass() == key2.getClass()) {
				if (key1 instanceof Comparable<?>) {
					@SuppressWarnings("unchecked")
					Comparable<Object> comparable = (Comparable<Object>) key1;
					result = comparable.compareTo(key2);
				}
			}
			return result;
		}

		@Override
		public Range next() {
			Range result = null;
			// tailSet includes this range itself, hence the skip.
			Iterator<Range> tail = parent().children().tailSet(this).iterator();
			if (tail.hasNext()) {
				result = tail.next();
				if (result == this) {
					result = tail.hasNext() ? tail.next() : null;
				}
			}
			// With no later sibling the search moves to the parent's successor; a sibling found
			// here is descended to its first leaf.
			if (result == null && parent() != null) {
				result = parent().next();
			}
			else {
				while (result != null && result.isCompound()) {
					result = ((RangeAdapter) result).children().first();
				}
			}
			return result;
		}

		@Override
		public Range previous() {
			Range result = null;
			// headSet excludes this range, so its last element is the nearest earlier sibling.
			SortedSet<Range> head = parent().children().headSet(this);
			if (!head.isEmpty()) {
				result = head.last();
			}
			if (result == null && parent() != null) {
				result = parent().previous();
			}
			else {
				while (result != null && result.isCompound()) {
					result = ((RangeAdapter) result).children().last();
				}
			}
			return result;
		}

		@Override
		public Range childAt(int offset) {
			Range result = null;
			if (children != null) {
				// The probe, with start = offset and end -1, sorts before any child starting at
				// offset, so headSet holds children starting strictly earlier. Example: children
				// at 0, 10 and 20 with offset 15 pick 10; offset 10 picks 0; with nothing earlier
				// the first child is used.
				RangeAdapter test = new RangeAdapter();
				test.start = offset;
				SortedSet<Range> search = children.headSet(test);
				result = !search.isEmpty() ? search.last() : !children.isEmpty() ? children.first() : null;
				// Descends while the nested match still starts at or before offset; a leaf returns
				// null and ends the loop.
				for (Range next = result instanceof CompoundRange ? ((CompoundRange) result).childAt(offset) : null; next != null && next.getStart() <= offset; next = result instanceof CompoundRange ? ((CompoundRange) result).childAt(offset) : null) {
					result = next;
				}
			}
			return result;
		}

		@Override
		public ILocationInfo getLocationInfo() {
			return LocationInfo.this;
		}

		@Override
		public String toString() {
			StringBuilder result = new StringBuilder();
			appendRange(result);
			if (isCompound()) {
				result.append("{");
				// Gives e.g. Compound(<k>, 0, 20){Range(0, 5), Range(6, 20)}.
				Joiner.on(", ").appendTo(result, children());
				result.append("}");
			}
			return result.toString();
		}

		private void appendRange(StringBuilder buf) {
			String kind = isCompound() ? "Compound" : "Range";
			buf.append(kind).append("(");
			if (key != null) {
				buf.append("<").append(key).append(">, ");
			}
			buf.append(start).append(", ").append(end);
			buf.append(")");
		}
	}

	private static class HasKey implements Predicate<Range> {
		private final Object key;

		HasKey(Object key) {
			this.key = key;
		}

		@Override
		public boolean apply(Range input) {
			return key.equals(input.key());
		}

	}

	public static Range getRange(EObject target) {
		return target == null ? null : EcoreUtil2.getExistingAdapter(target, RangeAdapter.class);
	}

	public static EObject getTarget(Range range) {
		EObject result = null;
		if (range instanceof RangeAdapter) {
			return ((RangeAdapter) range).getTarget();
		}
		return result;
	}

	/**
	 * Resolves a Provider from context directly or through IAdaptable; null when neither applies.
	 */
	public static ILocationInfo getLocationInfo(Object context, URI uri) {
		ILocationInfo result = null;
		if (context instanceof Provider) {
			result = ((Provider) context).getLocationInfo(uri);
		}
		else if (context instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable) context;
			Provider provider = adaptable.getAdapter(Provider.class);
			if (provider != null) {
				result = provider.getLocationInfo(uri);
			}
		}
		return result;
	}

	/**
	 * Tree root: always compound, no parent or siblings, and it ignores span updates and delete,
	 * so span changes and delete cascades stop here.
	 */
	private final class RootRange extends RangeAdapter {
		RootRange() {
			super();
		}

		@Override
		public boolean isCompound() {
			return true;
		}

		@Override
		public boolean isRoot() {
			return true;
		}

		@Override
		public void update(int start, int end) {
			/* do nothing */
		}

		@Override
		void update(Range child, boolean remove) {
			/* do nothing */
		}

		@Override
		public void delete() {
			/* do nothing */
		}

		@Override
		public Range next() {
			return null;
		}

		@Override
		public Range previous() {
			return null;
		}

		@Override
		public String toString() {
			return new StringBuilder("Root(").append(Joiner.on(", ").join(children())).append(")").toString();
		}
	}

	/**
	 * Open compounds; the bottom entry is the RootRange pushed by the constructor, which commit
	 * leaves in place.
	 */
	private List<RangeAdapter> compoundStack = Lists.newArrayList();
	private ITextPositionLocator locator;

	public LocationInfo(ITextPositionLocator locator) {
		this.locator = locator;
		push(new RootRange());
	}

	RangeAdapter top() {
		int size = compoundStack.size();
		return size == 0 ? null : compoundStack.get(size - 1);
	}

	@Override
	public CompoundRange push(EObject target) {
		push(new RangeAdapter(target));
		return top();
	}

	void push(CompoundRange compound) {
		compoundStack.add((RangeAdapter) compound);
	}

	@Override
	public CompoundRange pop() {
		int size = compoundStack.size();
		return size == 0 ? null : compoundStack.remove(size - 1);
	}

	@Override
	public Range replace(EObject object, EObject replacement) {
		Range result = null;
		Range range = getRange(object);
		Range sub = getRange(replacement);
		Range parent = range.parent();
		if (parent != null && range != sub) {
			RangeAdapter parentAdapter = (RangeAdapter) parent;
			RangeAdapter objectAdapter = (RangeAdapter) range;
			RangeAdapter subAdapter = (RangeAdapter) sub;
			objectAdapter.setParent(null);
			subAdapter.setParent(parentAdapter);
			result = sub;
		}
		return result;
	}

	@Override
	public Range update(EObject target, int startLine, int startColumn, int endLine, int endColumn) {
		return update(target, locator.offsetOfPosition(startLine, startColumn), locator.offsetOfPosition(endLine, endColumn));
	}

	@Override
	public Range update(EObject target, int start, int end) {
		Range result = getRange(target);
		// A target whose range is the current compound gets a second, child range under it rather
		// than moving the compound; a target without a range gets a new one under the top.
		if (result == null || result == top()) {
			result = new RangeAdapter(target);
		}
		result.update(start, end);
		return result;
	}

	@Override
	public void commit() {
		while (top().parent() != null) {
			pop();
		}
	}

	@Override
	public ILocationInfo offset(int line, int positionInLine) {
		int absolute = locator.offsetOfPosition(line, positionInLine);
		return new OffsetInfo(absolute, line, positionInLine);
	}

	@Override
	public Range rangeAt(int offset) {
		CompoundRange root = top();
		if (locator != null) {
			/* The range adapters work with line-level granularity. */
			offset = locator.offsetOfPosition(locator.lineOfOffset(offset), -1);
		}
		else {
			offset++;
		}
		return root == null ? null : root.childAt(offset);
	}

	/**
	 * Maps coordinates relative to a base position to absolute ones and forwards the other
	 * operations to the enclosing LocationInfo.
	 */
	private class OffsetInfo implements ILocationInfo {
		private final int absoluteOffset;
		private final int lineOffset;
		private final int positionInLineOffset;

		OffsetInfo(int absoluteOffset, int lineOffset, int positionInLineOffset) {
			this.absoluteOffset = absoluteOffset;
			this.lineOffset = lineOffset;
			this.positionInLineOffset = positionInLineOffset;
		}

		@Override
		public CompoundRange push(EObject target) {
			return LocationInfo.this.push(target);
		}

		@Override
		public CompoundRange pop() {
			return LocationInfo.this.pop();
		}

		@Override
		public void commit() {
			LocationInfo.this.commit();
		}

		@Override
		public Range replace(EObject object, EObject replacement) {
			return LocationInfo.this.replace(object, replacement);
		}

		@Override
		public ILocationInfo offset(int line, int positionInLine) {
			int realPositionInLine = adjustCharInLine(line, positionInLine);
			int realLine = adjustLine(line);
			return LocationInfo.this.offset(realLine, realPositionInLine);
		}

		private int adjustLine(int line) {
			return line + lineOffset - 1;
		}

		private int adjustCharInLine(int line, int charInLine) {
			int result = charInLine;
			if (line == 1) {
				result += positionInLineOffset;
			}
			return result;
		}

		@Override
		public Range update(EObject target, int startLine, int startColumn, int endLine, int endColumn) {
			return LocationInfo.this.update(target, adjustLine(startLine), adjustCharInLine(startLine, startColumn), adjustLine(endLine), adjustCharInLine(endLine, endColumn));
		}

		@Override
		public Range update(EObject target, int start, int end) {
			return LocationInfo.this.update(target, start + absoluteOffset, end + absoluteOffset);
		}

		@Override
		public Range rangeAt(int offset) {
			return LocationInfo.this.rangeAt(offset + absoluteOffset);
		}

	}
}
