package com.alrarix.tools.utils.ui.jface;

import com.google.common.base.Predicate;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.alrarix.tools.utils.MethodBinding;
import com.alrarix.tools.utils.Reflector;
import com.alrarix.tools.utils.collect.Iterables2;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

/**
 * A representation of a non-linear wizard page flow, in which the navigation from one page to the next depends
 * on the information entered on the current page.
 */
public class BranchedWizardFlow implements Iterable<IWizardPage> {

	private final IWizard owner;
	/**
	 * Every page that successor() can return must be a key here. For a page that is not a key,
	 * node() returns null and navigation from that page throws NullPointerException.
	 */
	private Map<IWizardPage, Node> graph = Maps.newHashMap();
	private IWizardPage start;
	
	/**
	 * Used by isComplete() to test each page on the current path.
	 */
	private final Predicate<IWizardPage> isPageComplete = MethodBinding.bindPredicate(IWizardPage.class, "isPageComplete");

	/**
	 * Creates a new branched wizard page flow for the given wizard.
	 * 
	 * @param owner the wizard to which this wizard page flow belongs
	 */
	private BranchedWizardFlow(IWizard owner) {
		super();
		
		this.owner = owner;
	}
	
	/**
	 * Convenience method to conveniently open the {@link Builder} pattern in support of building up
	 * a branched wizard page flow for a specified wizard.
	 * 
	 * @param owner the wizard that will own this branched flow of pages
	 * 
	 * @return a flow builder for the wizard
	 */
	public static Builder builder(IWizard owner) {
		return new Builder(owner);
	}
	
	/**
	 * Obtains the flow node corresponding to an {@code page} in the flow.
	 * 
	 * @param page a flow page
	 * 
	 * @return its node information
	 */
	Node node(IWizardPage page) {
		return graph.get(page);
	}

	/**
	 * Queries the wizard to which this is the branched wizard flow.
	 * 
	 * @return the parent {@link IWizard}
	 */
	public final IWizard getOwner() {
		return owner;
	}
	
	/**
	 * Obtains the next page in sequence from the specified {@code page}.
	 * 
	 * @param page a page in the flow or {@code null} as the implied predecessor node to mean
	 *     "decide the start page"
	 * 
	 * @return the next page in the flow, or {@code null} if the {@code page} is the terminal node
	 */
	public IWizardPage successor(IWizardPage page) {
		// A null page stands for "before the first page", so the answer is the first page ever
		// added to the builder.
		return (page == null)
				? start
				: node(page).successor();
	}
	
	/**
	 * Obtains the previous page in the sequence leading up to the specified {@code page}.
	 * 
	 * @param page a page in the flow
	 * 
	 * @return the previous page in the flow, or {@code null} if the {@code page} is the initial node and there
	 *     is no notion of predecessor
	 */
	public IWizardPage predecessor(IWizardPage page) {
		// This is the page from which successor() last navigated into this page. It stays null
		// until forward navigation has passed through, even if the page has incoming edges.
		return node(page).predecessor();
	}
	
	/**
	 * Obtains an iterable through the pages of this branched wizard flow based on my current branching selections.
	 * 
	 * @return an iterable of the flow's pages in the current order imposed by branched selection
	 */
	@Override 
	public Iterator<IWizardPage> iterator() {
		// The walk starts at the start page and calls successor() at every step. Iterating
		// therefore runs the branch selectors, rewrites each visited page's predecessor, and
		// follows only the currently selected branch. It throws IllegalStateException when a
		// selector matches nothing.
		return new AbstractIterator<IWizardPage>() {
			private IWizardPage next = start;
			
			@Override
			protected IWizardPage computeNext() {
				IWizardPage result;
				
				if (next == null) {
					result = endOfData();
				} else {
					result = next;
					next = successor(next);
				}
				
				return result;
			}
		};
	}
	
	/**
	 * <p>
	 * Predicates the overall validity of the wizard flow as a conjunction of the individual pages with reported
	 * completion status (i.e., the value from {@link IWizardPage#isPageComplete()}).
	 * </p><p>
	 * Note that this differs from the wizard's own test of completion, which only checks that current page.
	 * </p>
	 * 
	 * @return whether the flow of pages is complete
	 * 
	 * @see IWizardPage#isPageComplete()
	 * @see Wizard#canFinish()
	 */
	public boolean isComplete() {
		// Only pages on the currently selected path are tested. Pages on branches that are not
		// selected do not affect the result.
		return Iterables2.forAll(this, isPageComplete);
	}
	
	//
	// Nested types
	//
	
	/**
	 * Fluent access to compose a branched wizard flow in a few simple steps.
	 * 
	 * @see BranchedWizardFlow#builder(IWizard)
	 */
	public static class Builder {

		private BranchedWizardFlow product;
		private final IWizard owner;
		private final Wizard wizard;
		private IWizardPage last;
		
		private Builder(IWizard owner) {
			super();
			
			this.owner = owner;
			// Pages are added to the wizard itself only when this is non-null.
			this.wizard = Reflector.tryCast(owner, Wizard.class);
		}
		
		//
		// Helpers
		//
		
		private BranchedWizardFlow product() {
			// The product is created lazily, so after build() clears it the next call starts a
			// fresh flow for the same owner.
			if (product == null) {
				product = new BranchedWizardFlow(owner);
			}
			
			return product;
		}
		
		//
		// API
		//
		
		/**
		 * Adds a {@code page} in the flow of pages.
		 * 
		 * @param page a page to add
		 * 
		 * @return myself, to facilitate chaining
		 */
		public Builder page(IWizardPage page) {
			// The first page added becomes the start page, whether it came from page(), edge() or
			// branch().
			if (product().start == null) {
				product().start = page;
			}
			
			// Adding a page a second time keeps its existing node and edges and does not add it to
			// the wizard again. It still becomes the most recent page.
			if (!product().graph.containsKey(page)) {
				product().graph.put(page, product().new Node(page));
				
				if (wizard != null) {
					wizard.addPage(page);
				}
			}
			
			// The one-argument edge() and branch() chain from this page.
			last = page;
			
			return this;
		}
		
		/**
		 * Adds a {@code from} and {@code to} edge in the wizard flow, such that the page {@code to} is the
		 * unconditional next page to which the page {@code from} navigates when the user {@linkplain IWizardPage#canFlipToNextPage() can flip to} the next page.
		 * 
		 * @param from the edge source (this page adds the {@code to} page to its flow successors)
		 * @param to the edge target (this page adds the {@code from} page to its flow predecessors)
		 * 
		 * @return myself, to facilitate chaining
		 */
		public Builder edge(IWizardPage from, IWizardPage to) {
			page(from);
			// This leaves the most recent page equal to to, so chained calls build a linear path.
			// For example, page(a).edge(b).edge(c) gives a, b, c.
			page(to);
			// This throws IllegalStateException if from already has any successor. Use branch() to
			// give a page several successors.
			product().node(from).goTo(to);
			
			return this;
		}
		
		/**
		 * Adds an {@code edge} in the wizard flow, such that the page {@code edge} is the unconditional
		 * next page to which the most recently added page navigates when the user
		 * {@linkplain IWizardPage#canFlipToNextPage() can flip to} the next page.
		 * 
		 * @param edge the the next page, whose most recently added predecessor adds it to its successor pages
		 * 
		 * @return myself, to facilitate chaining
		 */
		public Builder edge(IWizardPage edge) {
			return edge(last, edge);
		}
		
		/**
		 * Adds a {@code from} and {@code to} edge in the wizard flow, such that the page {@code to} is the
		 * profferred next page to which the page {@code from} navigates when the user
		 * {@linkplain IWizardPage#canFlipToNextPage() can flip to} the next page, based on a branch choice
		 * made on the page {@code from} according to a {@code branchSelector} predicate.
		 * 
		 * @param from the edge source (this page adds the {@code to} page to its flow successors)
		 * @param to the edge candidate targets (these pages all add the {@code from} page to their flow predecessors)
		 * @param branchSelector a predicate that selects the target page from the {@code to} {@code Iterable}
		 * 
		 * @return myself, to facilitate chaining
		 */
		public Builder branch(IWizardPage from, Iterable<? extends IWizardPage> to, Predicate<? super IWizardPage> branchSelector) {
			page(from);
			
			for (IWizardPage next : to) {
				page(next);
			}
			
			// New targets are merged with any existing successors. The given selector then
			// replaces the previous one for all of them.
			product().node(from).branch(to, branchSelector);
			
			return this;
		}
		
		/**
		 * Adds a {@code from} and {@code to} edge in the wizard flow, such that the page {@code to} is the
		 * profferred next page to which the page {@code from} navigates when the user
		 * {@linkplain IWizardPage#canFlipToNextPage() can flip to} the next page, based on a branch choice
		 * made on the page most recently added, according to a {@code branchSelector} predicate.
		 * 
		 * @param to the edge candidate targets (these pages all add the {@code from} page to their flow predecessors)
		 * @param branchSelector a predicate that selects the target page from the {@code to} {@code Iterable}
		 * 
		 * @return myself, to facilitate chaining
		 */
		public Builder branch(Iterable<? extends IWizardPage> to, Predicate<? super IWizardPage> branchSelector) {
			// After branch(), the most recent page is the last element of to, not the source page.
			return branch(last, to, branchSelector);
		}
		
		/**
		 * Adds edges from multiple source pages to a common target page.
		 * 
		 * @param from the pages to add as predecessors of the {@code to} page
		 * @param to a page to join to the branched paths represented by the {@code from} pages
		 * 
		 * @return myself, to facilitate chaining
		 */
		public Builder join(Iterable<? extends IWizardPage> from, IWizardPage to) {
			for (IWizardPage next : from) {
				// Each source gets to as its only successor, so a source that already has a
				// successor makes this throw.
				edge(next, to);
			}
			
			return this;
		}
		
		/**
		 * Completes construction tasks and obtains the completed branched wizard flow product.
		 * After invoking this, the builder will be back in a state from which a fresh product can be built.
		 * 
		 * @return the branched wizard flow
		 */
		public BranchedWizardFlow build() {
			BranchedWizardFlow result = product();
			// The most recent page is kept across builds.
			product = null;
			return result;
		}
	}
	
	/**
	 * A node in the branched flow.  There is one node for every wizard page in the flow.
	 */
	private class Node {
		private final IWizardPage page;
		/**
		 * An empty set marks a terminal page. Iteration order follows insertion, because both
		 * Collections.singleton and ImmutableSet preserve it.
		 */
		private Set<IWizardPage> toPages = Collections.emptySet();
		private IWizardPage fromPage;
		private Predicate<? super IWizardPage> branchSelector;
		
		Node(IWizardPage page) {
			super();
			
			this.page = page;
		}
		
		/**
		 * Obtain the page that flows into this node.
		 * 
		 * @return my predecessor node page
		 */
		IWizardPage predecessor() {
			return fromPage;
		}
		
		/**
		 * Obtain the page to which this node flows.
		 * 
		 * @return my successor node page
		 */
		IWizardPage successor() {
			IWizardPage result;
			
			// With one successor the selector is ignored. With several, the selector must accept
			// at least one of them.
			switch (toPages.size()) {
			case 0:
				result = null;
				break;
			case 1:
				result = toPages.iterator().next();
				break;
			default:
				if (branchSelector == null) {
					throw new IllegalStateException("No branch selector for branched wizard node.");
				}
				
				result = Iterables2.any(toPages, branchSelector);
				if (result == null) {
					throw new IllegalStateException("Branch selector did not match a successor page.");
				}
				break;
			}
			
			// Moving forward records this page as the target's predecessor, which is how
			// predecessor() follows the branch that was taken. Even a lookahead call rewrites it.
			if (result != null) {
				node(result).comeFrom(page);
			}
			
			return result;
		}
		
		/**
		 * Records the page that flowed into this node.
		 * 
		 * @param predecessor the page that precedes me in the flow
		 */
		void comeFrom(IWizardPage predecessor) {
			fromPage = predecessor;
		}
		
		/**
		 * Add the {@code successor} to my pages, making it clear that it always comes immediately after me.
		 * 
		 * @param successor a page to come immediately after me
		 */
		void goTo(IWizardPage successor) {
			// A second goTo() throws even when it names the same page again.
			if (toPages.isEmpty()) {
				toPages = Collections.singleton(successor);
			} else {
				throw new IllegalStateException("Cannot branch without a branch selector.");
			}
		}
		
		/**
		 * Add the {@code successors} to my pages according to {@code branchSelector} as the means of choosing
		 * which of them will actually be the immediate next page.
		 * 
		 * @param successors pages that follow me
		 * @param branchSelector predicate to select the successor page based on the user's
		 *     choices on my main page
		 */
		void branch(Iterable<? extends IWizardPage> successors, Predicate<? super IWizardPage> branchSelector) {
			// Only the new successors are counted here. Merging them with existing ones can still
			// leave several pages and no selector, which successor() then reports.
			if ((branchSelector == null) && (Iterables.size(successors) > 1)) {
				throw new IllegalArgumentException("Cannot branch without a branch selector.");
			}
			
			this.branchSelector = branchSelector;
			
			if (toPages.isEmpty()) {
				// ImmutableSet drops duplicate pages and rejects null elements with
				// NullPointerException.
				toPages = ImmutableSet.copyOf(successors);
			} else {
				toPages = ImmutableSet.<IWizardPage>builder()
						.addAll(toPages)
						.addAll(successors)
						.build();
			}
		}

	}

}
