/*
 * Builds the first page of a new-project wizard: radio buttons pick a language and build style, a
 * two-level tree of categories and their templates picks the project template, and a read-only
 * text area shows the selected node's description. Every choice is written straight into the
 * shared NewProjectDescriptor. Changing language or build style calls populateTree, which rebuilds
 * the tree input so TemplateTreeContents refilters the templates for the new settings and then
 * reselects the descriptor's template if it is still listed. The page never reports itself
 * complete until the container has shown it, so the wizard cannot finish past it unseen.
 */
package com.alrarix.tools.ide.bbt.internal.ui.wizards;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.alrarix.tools.ide.bbt.internal.core.mbs.BuildStyle;
import com.alrarix.tools.ide.bbt.internal.core.mbs.Language;
import com.alrarix.tools.ide.bbt.internal.core.mbs.NewProjectDescriptor;
import com.alrarix.tools.ide.bbt.internal.core.mbs.ProjectTemplate;
import com.alrarix.tools.ide.bbt.internal.core.mbs.ProjectTemplateRegistry;
import com.alrarix.tools.ide.bbt.internal.core.mbs.ProjectTemplateRegistry.Category;
import com.alrarix.tools.utils.Duck;
import com.alrarix.tools.utils.Reflector;
import com.alrarix.tools.utils.collect.Block;
import com.alrarix.tools.utils.collect.Functions2;
import com.alrarix.tools.utils.ui.jface.DynamicLabelProvider;
import com.alrarix.tools.utils.ui.jface.DynamicTreeContentProvider;
import com.alrarix.tools.utils.ui.jface.UIFactory;
import com.alrarix.tools.utils.ui.jface.UIFactory.SyncBlock;
import com.alrarix.tools.utils.ui.jface.ViewerUtil;

import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IPageChangeProvider;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class ProjectBasicsWizardPage extends WizardPage {

	/**
	 * Orders the core categories as listed in CORE, then every other category by display name,
	 * with customBuild last. For example, a non-core category named "Foo" sorts as application,
	 * shlib, archive, Foo, customBuild.
	 */
	private static class CategoryOrdering extends Ordering<Category> {

		private static final List<String> CORE = ImmutableList.of("com.alrarix.tools.ide.bbt.core.application", 
				"com.alrarix.tools.ide.bbt.core.shlib", "com.alrarix.tools.ide.bbt.core.archive", "com.alrarix.tools.ide.bbt.core.customBuild");

		private static final Ordering<String> CORE_ORDERING = Ordering.explicit(CORE);
		
		@Override
		public int compare(Category o1, Category o2) {
			String id1, id2;
			int result;
			id1 = o1.getID();
			id2 = o2.getID();
			// Ordering.explicit throws for ids outside CORE, so it is only used when both ids are
			// core.
			if (CORE.contains(id1)) {
				if (CORE.contains(id2)) {
					result = CORE_ORDERING.compare(id1, id2);
				} else if (id1.equals("com.alrarix.tools.ide.bbt.core.customBuild")) {
					result = +1;
				} else {
					result = -1;
				}
			} else if (CORE.contains(id2)) {
				if (id2.equals("com.alrarix.tools.ide.bbt.core.customBuild")) {
					result = -1;
				} else {
					result =+ 1;
				}
			} else {
				// Both categories are non-core, so they fall back to a plain string order of their
				// names.
				result = o1.getName().compareTo(o2.getName());
			}
			return result;
		}

	}

	private final NewProjectDescriptor desc;
	private final IPageChangeProvider container;
	private IPageChangedListener pageListener;
	private TreeViewer tree;
	private Text descriptionText;
	/**
	 * Gates isPageComplete, so a selected template cannot complete the page before the user has
	 * actually reached it.
	 */
	private boolean hasBeenSeen;

	/**
	 * Null or empty means every registered category is shown.
	 */
	private Collection<String> categoryIDs;
	
	/**
	 * Create page and listen to its container for activation.
	 * 
	 * @param desc describes the project to create.
	 * @param container the wizard containing this page. That wizard must
	 *        implement {@link IPageChangeProvider} for any unseen pages to be
	 *        disabled.
	 */
	public ProjectBasicsWizardPage(NewProjectDescriptor desc, IWizardContainer container) {
		super("basics", "Basic Settings", null);
		
		this.desc = desc;
		this.container = Reflector.tryCast(container, IPageChangeProvider.class);
		setDescription("Select the basic configuration parameters for your project.");
		
		setPageComplete(false);

		// Without a page-change provider there is no way to learn when the page is shown, so it
		// counts as seen from the start.
		if (this.container == null) {
			hasBeenSeen = true;
		} else {
			pageListener = new IPageChangedListener() {
				@Override
				public void pageChanged(PageChangedEvent event) {
					if (event.getSelectedPage() == ProjectBasicsWizardPage.this) {
						hasBeenSeen = true;
						// Re-applies the current flag now that hasBeenSeen is true, so the
						// container's buttons reflect a selection made before the page was
						// reached.
						setPageComplete(isPageComplete());
					}
				}
			};
			this.container.addPageChangedListener(pageListener);
		}
	}
	
	@Override
	public void dispose() {
		// Unregisters the listener added in the constructor.
		if (container != null)
			container.removePageChangedListener(pageListener);
		
		super.dispose();
	}
	
	public void setCategoryIDs(Collection<String> categoryIDs) {
		// Stores an immutable copy, so later changes to the caller's collection have no effect. It
		// is read on the next populateTree.
		this.categoryIDs = categoryIDs == null ? null : ImmutableSet.copyOf(categoryIDs);
	}
	
	@Override
	public boolean isPageComplete() {
		if (hasBeenSeen && super.isPageComplete()) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void createControl(Composite parent) {
		UIFactory factory = UIFactory.on(parent, UIFactory.DEFAULT_CALLBACK);
		UIFactory.spacing(factory.composite(1), -1, 15);
		
		UIFactory.spacing(factory.section("Language:", 2), 30, -1);
		{
			List<Button> languages = Lists.newArrayListWithCapacity(Language.values().length);
			for (Language next : Language.values())
				languages.add(factory.radio(next.displayName(), next, UIFactory.DEFAULT_CALLBACK));
			
			UIFactory.radioGroup(desc.getLanguage(), languages).bind(new SyncBlock<Language>() {
				@Override
				protected void doApply(Language input) {
					// Ignores any change that arrives before the tree exists, for instance while
					// the radio group is being bound inside createControl.
					if (tree == null)
						return;
					
					desc.setLanguage(input);
					// The templates must be refiltered, because compatibility depends on the
					// language just set.
					populateTree();
				}
			});
		}
		factory.pop();
		
		UIFactory.spacing(factory.section("Build Style:", 2), 30, -1);
		{
			List<Button> buildStyles = Lists.newArrayListWithCapacity(BuildStyle.values().length);
			for (BuildStyle next : BuildStyle.values())
				buildStyles.add(factory.radio(next.displayName(), next, UIFactory.DEFAULT_CALLBACK));
			
			UIFactory.radioGroup(desc.getBuildStyle(), buildStyles).bind(new SyncBlock<BuildStyle>() {
				@Override
				protected void doApply(BuildStyle input) {
					if (tree == null)
						return;
					
					desc.setBuildStyle(input);
					// Same as for language: a new build style can hide or reveal templates.
					populateTree();
				}
			});
		}
		factory.pop();
		
		factory.section("Project type:", 1);
		tree = factory.tree(new DynamicTreeContentProvider(new TemplateTreeContents()), 
				DynamicLabelProvider.extrinsic(new TemplateTreeLabels(), "", true),
				UIFactory.SINGLE_SELECT, new Block<List<?>>() {
			@Override
			public void apply(List<?> input) {
				if (input.isEmpty()) {
					setPageComplete(false);
					descriptionText.setText("(no selection)");
				} else {
					Object node = input.get(0);
					// Reflectively calls getDescription on whichever node is selected, whether a
					// category or a TemplateWrapper, so both need that method.
					Duck duck = new Duck(node);
					String description = (String)duck.invoke("getDescription");
					descriptionText.setText(description != null ? description : "(no description)");
					// Only a template node gives the descriptor a template. Selecting a category
					// leaves the page incomplete.
					if (!(node instanceof TemplateWrapper)) {
						setPageComplete(false);
					} else {
						desc.setTemplate(((TemplateWrapper)node).getTemplate());
						setPageComplete(true);
					}
				}
			}
		});
		// TemplateTreeContents reports every category as having children, so this filter is what
		// hides categories whose templates were all filtered out.
		tree.addFilter(new EmptyCategoryFilter());

		factory.label("Description:");
		descriptionText = UIFactory.rows(factory.textArea("(no selection)"), 3);
		descriptionText.setEditable(false);
		factory.pop();
		
		// This must run after descriptionText exists, because the selection in selectInTree
		// triggers the selection block, which writes to it.
		populateTree();
		setControl(factory.pop());
	}
	
	void populateTree() {
		// getTemplatesModel returns a new list each time, so TemplateTreeContents sees a different
		// input and drops its cached children.
		tree.setInput(getTemplatesModel());
		tree.expandAll();
		// Restores the descriptor's earlier template choice, if that template still appears after
		// the refilter.
		selectInTree(desc.getTemplate());
	}

	private List<Category> getTemplatesModel() {
		return new CategoryOrdering().sortedCopy(
				Iterables.filter(ProjectTemplateRegistry.INSTANCE.getCategories(),
						new Predicate<Category>() {
							@Override
							public boolean apply(Category input) {
								// With categoryIDs of {application}, only that category passes.
								// With null or an empty set, all categories pass.
								if (categoryIDs != null 
										&& !categoryIDs.isEmpty() 
										&& !categoryIDs.contains(input.getID())) {
									return false;
								}
								return true;
							}
						}));
	}

	private void selectInTree(ProjectTemplate template) {
		// The page stays incomplete unless the template is found among the current tree nodes. The
		// match is by identity, not equals.
		setPageComplete(false);
		for (TemplateWrapper node : ViewerUtil.getContents(tree, TemplateWrapper.class)) {
			if (node.getTemplate() == template) {
				tree.setSelection(new StructuredSelection(node), true);
				setPageComplete(true);
				break;
			}
		}
	}
	
	/**
	 * Wraps a template together with the category it is shown under, so the same template can be a
	 * node under a known parent.
	 */
	public static class TemplateWrapper implements Comparable<TemplateWrapper> {
		
		private final Category category;
		private final ProjectTemplate template;
		
		public TemplateWrapper(Category category, ProjectTemplate template) {
			this.category = category;
			this.template = template;
		}
		
		ProjectTemplate getTemplate() {
			return template;
		}
		
		Category getParent() {
			return category;
		}

		public String getDescription() {
			return template.getDescription();
		}

		@Override
		public int compareTo(TemplateWrapper o) {
			// Sorts sibling templates by name. Two templates with equal names compare as 0.
			return getTemplate().getName().compareTo(o.getTemplate().getName());
		}
		
	}
	
	/**
	 * Holds the tree's content. The children of each category are built lazily and cached per
	 * category until the input list changes.
	 */
	public class TemplateTreeContents {
		
		private Collection<Category> allCategories;
		private Map<Category, Collection<TemplateWrapper>> wrappers;
		
		public Collection<Category> getElements(Object input) {
			// This is an identity check, so any new input list clears the per-category cache, even
			// one with equal contents.
			if (allCategories != input) {
				wrappers = Maps.newHashMap();
				allCategories = (Collection<Category>)input;
			}
			return allCategories;
		}

		public Collection<TemplateWrapper> getChildren(final Category category) {
			Collection<TemplateWrapper> result = wrappers.get(category);
			
			if (result == null) {
				// a template listed under several shown categories appears only under the first of them
				Iterable<ProjectTemplate> filteredTemplates = Iterables.filter(category.getTemplates(),
						new Predicate<ProjectTemplate>() {
					@Override
					public boolean apply(ProjectTemplate input) {
						boolean result = true;
						// Walks the template's categories in registry order until it reaches this
						// one. If an earlier category is also shown, the template is dropped here.
						// For a template in [A, B], it appears under A when A is shown, and under
						// B only when A has been filtered out.
						for (Category next : ProjectTemplateRegistry.INSTANCE.getCategories(input)) {
							if (next == category)
								break;
							if (allCategories.contains(next)) {
								result = false;
								break;
							}
						}
						return result;
					}
				});
				filteredTemplates = Iterables.filter(filteredTemplates,
						new Predicate<ProjectTemplate>() {
							@Override
							public boolean apply(ProjectTemplate input) {
								// The template must accept both the descriptor's language and its
								// build style.
								if (input.isCompatibleWith(desc.getLanguage()) && input.isCompatibleWith(desc.getBuildStyle()))
									return true;
								return false;
							}
						});
				// Turns each template into new TemplateWrapper(category, template), with VARIABLE
				// marking the template's slot, and sorts the results by template name.
				result = Ordering.natural().sortedCopy(
						Iterables.transform(
								filteredTemplates,
								Functions2.forConstructor(
										TemplateWrapper.class,
										new Class[] {Category.class, ProjectTemplate.class},
										ProjectTemplate.class,
										new Object[] {category, Functions2.VARIABLE})));
				wrappers.put(category, result);
			}
			return result;
		}

		// some of this hierarchy is bogus, just to enforce depth-2 trees...
		
		public Category getParent(TemplateWrapper template) {
			return template.getParent();
		}
		
		public boolean hasChildren(Category category) {
			// Categories always claim children so they show as expandable. EmptyCategoryFilter
			// removes the empty ones.
			return true;
		}

		public boolean hasChildren(TemplateWrapper template) {
			return false;
		}
	}
	
	public static class TemplateTreeLabels {
		
		/**
		 * Images are cached in this manager and freed in dispose.
		 */
		private ResourceManager images = new LocalResourceManager(JFaceResources.getResources());

		public String getText(Category category) {
			return category.getName();
		}
		
		public String getText(TemplateWrapper template) {
			return template.getTemplate().getName();
		}
		
		public Image getImage(Category category) {
			URL url = category.getIconURL();
			// A category without an icon URL shows no image.
			return url == null ? null : images.get(ImageDescriptor
					.createFromURL(url));
		}
		
		public Image getImage(TemplateWrapper template) {
			URL url = template.getTemplate().getIconURL();
			return url == null ? null : images.get(ImageDescriptor
					.createFromURL(url));
		}
		
		public void dispose() {
			images.dispose();
		}
	}
	
	private static class EmptyCategoryFilter extends ViewerFilter {

		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			boolean result = true;
			if (element instanceof ProjectTemplateRegistry.Category) {
				// Asks the viewer's content provider for the category's children, so the filter
				// sees the same language and build-style filtering as the tree.
				result = ((ITreeContentProvider)((TreeViewer)viewer).getContentProvider()).getChildren(element).length > 0;
			}
			return result;
		}

	}
	
}
