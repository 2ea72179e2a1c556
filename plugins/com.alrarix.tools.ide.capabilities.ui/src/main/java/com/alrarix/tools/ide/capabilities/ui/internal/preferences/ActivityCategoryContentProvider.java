/*
 * Builds a two-level tree from a ProfileManager input. Each profile id is looked up as a category,
 * and the children of a category are CategorizedActivity pairs. inputChanged must run before any
 * query. It keeps only the activities whose expressions evaluate to TRUE, caches them per profile
 * in profileActivityIds and as a union in activityIds, and drops profiles left empty. The public
 * lookups for duplicates and for required activities in either direction read those same caches,
 * so they reflect the input as of the last inputChanged call.
 */
package com.alrarix.tools.ide.capabilities.ui.internal.preferences;

import com.alrarix.tools.ide.capabilities.ui.profiles.ProfileManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.activities.IActivity;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.ICategory;
import org.eclipse.ui.internal.activities.ws.CategorizedActivity;

/**
 * Content provider for trees of activities and categories.
 */
public class ActivityCategoryContentProvider implements ITreeContentProvider {

	/**
	 * The current input, also used as the tree root and as the parent returned for categories.
	 */
	private ProfileManager profileManager;
	/**
	 * The union of every filtered activity id across all profiles; getParentRequiredActivities
	 * scans it.
	 */
	private Set<String> activityIds;
	/**
	 * Maps a profile id, which doubles as a category id, to its non-empty set of filtered activity
	 * ids.
	 */
	private HashMap<String, Set<String>> profileActivityIds;

	/**
	 * Creates new CategorizedActivity objects on each call, in the iteration order of the hash
	 * set.
	 */
	private Collection<CategorizedActivity> getCategoryActivities(ICategory category) {
		Set<String> activityIds = profileActivityIds.get(category.getId());
		List<CategorizedActivity> categoryActivities = new ArrayList<>(activityIds.size());

		for (String activityId : activityIds) {
			categoryActivities.add(new CategorizedActivity(category,
					profileManager.getActivityManager().getActivity(activityId)));
		}

		return categoryActivities;
	}

	public Set<String> getProfileIds() {
		// Returns the map's live key set view, not a copy.
		return profileActivityIds.keySet();
	}

	public Set<String> getProfileActivityIds(String profileId) {
		return Collections.unmodifiableSet(profileActivityIds.get(profileId));
	}

	@Override
	public void dispose() {
		// After this, every query that reads the fields needs a new inputChanged call first.
		profileManager = null;
		activityIds = null;
		profileActivityIds = null;
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// A non-ProfileManager input throws ClassCastException. A null input returns early and
		// keeps the previous caches.
		profileManager = (ProfileManager) newInput;

		if (profileManager == null) {
			return;
		}

		// The caches are rebuilt from scratch on every non-null input.
		activityIds = new HashSet<>();
		profileActivityIds = new HashMap<>();
		for(String profileId : profileManager.getProfileIds()) {
			// This local variable shadows the field, which is why the field is reached through
			// this below.
			Set<String> activityIds = getModifiableProfileActivityIds(profileManager.getProfileActivityIds(profileId));

			if (activityIds.size() > 0) {
				this.activityIds.addAll(activityIds);
				profileActivityIds.put(profileId, activityIds);
			}
		}
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// The root's elements are the categories produced by getChildren.
		return getChildren(inputElement);
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof ProfileManager) {
			Set<String> categoryIds = profileActivityIds.keySet();
			ArrayList<ICategory> categories = new ArrayList<>(categoryIds.size());

			for(String categoryId : categoryIds) {
				ICategory category = profileManager.getActivityManager().getCategory(categoryId);
				// Categories are listed in the map's hash order.
				if (getCategoryActivities(category).size() > 0) {
					categories.add(category);
				}
			}

			return categories.toArray(new ICategory[categories.size()]);
		} else if (parentElement instanceof ICategory) {
			return getCategoryActivities((ICategory) parentElement).toArray();
		} else {
			// Activities and unknown elements are leaves.
			return new Object[0];
		}
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof CategorizedActivity) {
			return ((CategorizedActivity) element).getCategory();
		} else if (element instanceof ICategory) {
			// Categories hang directly under the input manager.
			return profileManager;
		} else {
			return null;
		}
	}

	@Override
	public boolean hasChildren(Object element) {
		// This builds the full child array only to count it.
		if (getChildren(element).length > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns a collection of duplicate categorized activities corresponding to
	 * the given categorized activity.
	 *
	 * @param categorizedActivity
	 * @return
	 */
	public Collection<CategorizedActivity> getDuplicateCategoryActivities(CategorizedActivity categorizedActivity) {
		// Finds the same activity id in every other category and takes at most one match per
		// category. For example, if activity A is in profiles P1 and P2, passing (P1, A) returns
		// [(P2, A)].
		IActivityManager activityManager = profileManager.getActivityManager();
		ArrayList<CategorizedActivity> duplicateCategorizedactivities = new ArrayList<>();

		for (String profileId : profileActivityIds.keySet()) {
			if (!profileId.equals(categorizedActivity.getCategory().getId())) {
				ICategory currentCategory = activityManager.getCategory(profileId);
				for (IActivity activity : getCategoryActivities(currentCategory)) {
					if (activity.getId().equals(categorizedActivity.getActivity().getId())) {
							duplicateCategorizedactivities.add(new CategorizedActivity(currentCategory,
									activityManager.getActivity(activity.getId())));
							break;
					}
				}
			}
		}

		return duplicateCategorizedactivities;
	}

	/**
	 * Returns a collection of category IDs that has an activity with the given ID.
	 *
	 * @param activityId
	 * @return
	 */
	private Collection<String> getActivityCategories(String activityId) {
		// Scans the filtered cache, so a category is reported only if the activity survived
		// expression filtering there.
		ArrayList<String> activityCategories = new ArrayList<>();

		for (String profileId : profileActivityIds.keySet()) {
			if (profileActivityIds.get(profileId).contains(activityId)) {
				activityCategories.add(profileId);
			}
		}

		return activityCategories;
	}


	/**
	 * Returns the children of the given activity.
	 *
	 * @param activityId
	 * @return
	 */
	public Collection<CategorizedActivity> getChildRequiredActivities(String activityId) {
		// Makes one entry per category holding each required activity. A required id that is in no
		// filtered category adds nothing.
		IActivityManager activityManager = profileManager.getActivityManager();
		ArrayList<CategorizedActivity> childRequiredActivities = new ArrayList<>();

		for (String requiredActivityId : profileManager.getRequirementBindings(activityId)) {
			for (String currentCategoryId : getActivityCategories(requiredActivityId)) {
				childRequiredActivities.add(new CategorizedActivity(activityManager.getCategory(currentCategoryId),
						activityManager.getActivity(requiredActivityId)));
			}
		}

		return childRequiredActivities;
	}

	/**
	 * Returns the parents of the given activity.
	 *
	 * @param activityId
	 * @return
	 */
	public Collection<CategorizedActivity> getParentRequiredActivities(String activityId) {
		IActivityManager activityManager = profileManager.getActivityManager();
		ArrayList<CategorizedActivity> parentRequiredActivities = new ArrayList<>();

		// Reverse lookup: every cached activity whose requirement bindings include activityId is
		// reported once per category that holds it.
		for (String currentActivityId : activityIds) {
			for (String requiredActivityId : profileManager.getRequirementBindings(currentActivityId)) {
				if (requiredActivityId.equals(activityId)) {
					for (String categoryId : getActivityCategories(currentActivityId)) {
						parentRequiredActivities.add(new CategorizedActivity(activityManager.getCategory(categoryId),
								activityManager.getActivity(currentActivityId)));
					}
				}
			}
		}

		return parentRequiredActivities;
	}

	/**
	 * Returns IDs of the activities whose expression evaluates to true.
	 *
	 * @param activityIds
	 * @return
	 */
	private Set<String> getModifiableProfileActivityIds(Set<String> activityIds) {
		// Each activity gets a new context whose default variable is a fresh
		// ProfileTestMultiStatus.
		Set<String> modifiableActivityIds = new HashSet<String>();

		for (String activityId : activityIds) {
			IActivity activity = profileManager.getActivityManager().getActivity(activityId);
			IEvaluationContext context = new EvaluationContext(null, new ProfileTestMultiStatus());
			try {
				// Null activities are skipped. Only EvaluationResult.TRUE counts, so FALSE and
				// NOT_LOADED are excluded, and an evaluation that throws CoreException also leaves
				// the activity out.
				if (activity != null && activity.getExpression().evaluate(context) == EvaluationResult.TRUE) {
					modifiableActivityIds.add(activityId);
				}
			} catch (CoreException e) { }
		}

		return modifiableActivityIds;
	}
}
