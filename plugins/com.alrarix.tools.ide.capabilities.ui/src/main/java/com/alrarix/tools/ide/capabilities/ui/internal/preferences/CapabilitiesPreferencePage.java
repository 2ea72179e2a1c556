package com.alrarix.tools.ide.capabilities.ui.internal.preferences;

import com.alrarix.tools.ide.capabilities.ui.profiles.ProfileManager;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivity;
import org.eclipse.ui.activities.ICategory;
import org.eclipse.ui.internal.activities.ws.CategorizedActivity;
import org.eclipse.ui.services.IEvaluationService;

/**
 * The capabilities preference page: a check tree of the activity profiles (categories) and their
 * activities. The checked activities are enabled through the profile manager, which saves them.
 */
@SuppressWarnings("restriction")
public class CapabilitiesPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * The tester property the profile activities' enabledWhen expressions test; re-evaluated once
	 * the enabled activities change, so the workbench follows them.
	 */
	private static final String IS_ENABLED_PROPERTY = "com.alrarix.tools.ide.activityProfile.isEnabled"; //$NON-NLS-1$

	private ProfileManager profileManager;

	private ActivityCategoryContentProvider contentProvider;

	private CheckboxTreeViewer viewer;

	public void init(IWorkbench workbench) {
		profileManager = ProfileManager.getInstance();
		setDescription(Messages.CapabilitiesPreferencePage_description);
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);

		viewer = new CheckboxTreeViewer(composite, SWT.BORDER);
		viewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		contentProvider = new ActivityCategoryContentProvider();
		viewer.setContentProvider(contentProvider);
		viewer.setLabelProvider(new ActivityCategoryLabelProvider(profileManager));
		ColumnViewerToolTipSupport.enableFor(viewer);
		viewer.setComparator(new ViewerComparator());
		viewer.setInput(profileManager);
		viewer.expandAll();
		viewer.addCheckStateListener(event -> {
			if (event.getElement() instanceof ICategory) {
				for (Object activity : contentProvider.getChildren(event.getElement())) {
					setActivityChecked((CategorizedActivity) activity, event.getChecked());
				}
			} else {
				setActivityChecked((CategorizedActivity) event.getElement(), event.getChecked());
			}
			updateCategories();
		});

		// The tree shows the enabled activities as they are, so applying an unchanged page changes nothing.
		for (Object category : contentProvider.getElements(profileManager)) {
			for (Object activity : contentProvider.getChildren(category)) {
				viewer.setChecked(activity, profileManager.getEnabledActivityIds().contains(((IActivity) activity).getId()));
			}
		}
		updateCategories();
		return composite;
	}

	/**
	 * Checks or unchecks the activity under every profile that holds it. Checking it checks the
	 * activities it requires; unchecking it unchecks the activities that require it.
	 */
	private void setActivityChecked(CategorizedActivity activity, boolean checked) {
		viewer.setChecked(activity, checked);
		for (CategorizedActivity duplicate : contentProvider.getDuplicateCategoryActivities(activity)) {
			viewer.setChecked(duplicate, checked);
		}
		for (CategorizedActivity linked : checked ? contentProvider.getChildRequiredActivities(activity.getId())
				: contentProvider.getParentRequiredActivities(activity.getId())) {
			if (viewer.getChecked(linked) != checked) {
				setActivityChecked(linked, checked);
			}
		}
	}

	/**
	 * A profile is checked when any of its activities is, and grayed when only some are.
	 */
	private void updateCategories() {
		for (Object category : contentProvider.getElements(profileManager)) {
			Object[] activities = contentProvider.getChildren(category);
			int checked = 0;
			for (Object activity : activities) {
				if (viewer.getChecked(activity)) {
					checked++;
				}
			}
			viewer.setChecked(category, checked > 0);
			viewer.setGrayed(category, checked > 0 && checked < activities.length);
		}
	}

	@Override
	protected void performDefaults() {
		for (Object category : contentProvider.getElements(profileManager)) {
			for (Object activity : contentProvider.getChildren(category)) {
				viewer.setChecked(activity, false);
			}
		}
		for (Object category : contentProvider.getElements(profileManager)) {
			for (Object activity : contentProvider.getChildren(category)) {
				if (profileManager.isDefaultEnabled(((IActivity) activity).getId())) {
					setActivityChecked((CategorizedActivity) activity, true);
				}
			}
		}
		updateCategories();
		super.performDefaults();
	}

	@Override
	public boolean performOk() {
		// Enabled activities the tree does not show keep their state.
		Set<String> enabled = new HashSet<String>(profileManager.getEnabledActivityIds());
		for (String profileId : contentProvider.getProfileIds()) {
			enabled.removeAll(contentProvider.getProfileActivityIds(profileId));
		}
		for (Object element : viewer.getCheckedElements()) {
			if (element instanceof IActivity) {
				enabled.add(((IActivity) element).getId());
			}
		}
		if (!enabled.equals(profileManager.getEnabledActivityIds())) {
			profileManager.setEnabledActivityIds(enabled);
			PlatformUI.getWorkbench().getService(IEvaluationService.class).requestEvaluation(IS_ENABLED_PROPERTY);
		}
		return true;
	}
}
