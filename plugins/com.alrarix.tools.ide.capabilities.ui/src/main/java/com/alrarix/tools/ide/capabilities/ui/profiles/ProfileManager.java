/*
 * Reads activity-profile declarations from the plugin registry and combines them with the
 * workbench activity manager to decide which activities are enabled. The constructor first runs
 * readRegistry, which passes each contributed element to doAdd to collect default profiles,
 * profile enablement expressions and raw requirement bindings. Then init turns activity categories
 * into profiles, checks the collected ids against them, builds the requirement map and applies
 * stored preferences over the defaults. The setters replace or extend the enabled set, add
 * required activities transitively and save the result. isEnabled combines the stored state with
 * each profile's expression.
 */
package com.alrarix.tools.ide.capabilities.ui.profiles;

import com.alrarix.tools.ide.capabilities.ui.internal.Activator;
import com.alrarix.tools.utils.CsvDecoder;
import com.alrarix.tools.utils.RegistryReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivity;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.ICategory;
import org.eclipse.ui.activities.ICategoryActivityBinding;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;
import org.osgi.service.prefs.BackingStoreException;

@SuppressWarnings("restriction")
public final class ProfileManager extends RegistryReader {
	private static final String EXT_PT = "activityProfiles";

	private static final String ACTIVITY_PROFILE_NS = "com.alrarix.tools.ide.activityProfile";

	/**
	 * Preference key whose value is a CSV list of alternating activity id and "true"/"false"
	 * entries, in the form written by savePreferences.
	 */
	private static final String PREF_ENABLED_PROFILE_ACTIVITY_IDS = "enabledProfileActivityIds";

	// Elements
	private static final String E_DEFAULT_ENABLEMENT = "defaultEnablement";
	private static final String E_PROFILE_ENABLEMENT = "profileEnablement";
	private static final String E_REQUIREMENT_BINDING = "activityRequirementBinding";
	private static final String E_ENABLEMENT = "enablement";

	// Attributes
	private static final String A_ID = "id";
	private static final String A_ACTIVITY_ID = "activityId";
	private static final String A_REQUIRED_ACTIVITY_ID = "requiredActivityId";

	/**
	 * Created eagerly when the class loads; construction calls PlatformUI.getWorkbench(), so the
	 * class must not be loaded before the workbench exists.
	 */
	private static ProfileManager instance = new ProfileManager();

	private IActivityManager activityManager;

	/**
	 * All of the profile (category) IDs that contain at least one profile activity.
	 */
	private HashSet<String> categoryIds = new HashSet<String>();

	/**
	 * All of the activities that belong to at least one activity profile.
	 */
	private HashSet<String> activityIds = new HashSet<String>();

	/**
	 * Maps profile IDs to the set of activity IDs that belong to each
	 */
	private HashMap<String, Set<String>> profileActivityIds = new HashMap<String, Set<String>>();

	/**
	 * All of the activities that are enabled, whether or not their current profile is enabled
	 */
	private HashSet<String> enabledActivityIds = new HashSet<String>();

	/**
	 * Profiles that are enabled by default.
	 */
	private HashSet<String> defaultEnabledProfileIds = new HashSet<String>();

	/**
	 * Union of the activities of every valid default-enabled profile, filled in init; it seeds
	 * enabledActivityIds before preferences are applied.
	 */
	private HashSet<String> defaultEnabledActivityIds = new HashSet<String>();

	/**
	 * Maps Profile IDs to EvaluationExpressions
	 */
	private HashMap<String, Expression> profileExpressions = new HashMap<String, Expression>();

	/**
	 * Maps an activity id to the ids it directly requires; only bindings whose two ids are both
	 * profile activities get in.
	 */
	private HashMap<String, Set<String>> requirementBindings = new HashMap<String, Set<String>>();

	/**
	 * Raw bindings gathered during readRegistry and checked later in init; equals and hashCode
	 * merge duplicate declarations.
	 */
	private HashSet<RequirementBindingDescriptor> requirementBindingDescriptors = new HashSet<RequirementBindingDescriptor>();

	/**
	 * Order matters: readRegistry fills the raw registry sets that init validates, and init sets
	 * activityManager, which the last line needs.
	 */
	public ProfileManager() {
		super("com.alrarix.tools.ide.capabilities.ui", EXT_PT);
		readRegistry();
		init();
		PlatformUI.getWorkbench().getActivitySupport().setEnabledActivityIds(activityManager.getEnabledActivityIds());
	}

	public static ProfileManager getInstance() {
		return instance;
	}

	/**
	 * Returns true for each element it handles. A profileEnablement is stored only when it has
	 * exactly one enablement child holding exactly one expression; with two expressions, for
	 * example, an error is logged and false is returned. A requirement binding with a missing or
	 * empty id is dropped but still reported as handled.
	 */
	protected boolean doAdd(IConfigurationElement config, String extensionID, String extensionName) {
		if (E_DEFAULT_ENABLEMENT.equals(config.getName())) {
			String id = requireAttribute(config, A_ID);
			defaultEnabledProfileIds.add(id);
			return true;
		} else if (E_PROFILE_ENABLEMENT.equals(config.getName())) {
			String id = requireAttribute(config, A_ID);

			IConfigurationElement[] enablement  = config.getChildren(E_ENABLEMENT);
			if (enablement.length == 1) {
				IConfigurationElement[] expElement = enablement[0].getChildren();
				if (expElement.length == 1) {
					try {
						Expression expression = ExpressionConverter.getDefault().perform(expElement[0]);
						profileExpressions.put(id, expression);
						return true;
					} catch (CoreException e) {
						Activator.log(e.getStatus());
					}
				}
			}

			Activator.error(NLS.bind("{0}.{1}: A single enablement expression is required for profile {2}",
					new Object[] { EXT_PT, E_PROFILE_ENABLEMENT, id }));
		} else if (E_REQUIREMENT_BINDING.equals(config.getName())) {
			String activityId = requireAttribute(config, A_ACTIVITY_ID);
			String requiredActivityId = requireAttribute(config, A_REQUIRED_ACTIVITY_ID);
			if ((activityId != null && !activityId.isEmpty()) && (requiredActivityId != null && !requiredActivityId.isEmpty())) {
				requirementBindingDescriptors.add(new RequirementBindingDescriptor(activityId, requiredActivityId));
			}
			return true;
		}

		return false;
	}

	/**
	 * Enablement elements are nested inside profileEnablement and read there, so they are not
	 * reported as unknown.
	 */
	protected void unknownElement(String elementName, String extensionID, IContributor contributor) {
		if (!E_ENABLEMENT.equals(elementName)) {
			super.unknownElement(elementName, extensionID, contributor);
		}
	}

	/**
	 * A category becomes a profile only if at least one of its activities has an enablement
	 * expression that reads a profile property. The activity set is created lazily, so categories
	 * without such activities never reach categoryIds or profileActivityIds.
	 */
	private void init() {
		activityManager = PlatformUI.getWorkbench().getActivitySupport().getActivityManager();

		for (Object categoryId : activityManager.getDefinedCategoryIds()) {
			ICategory category = activityManager.getCategory(categoryId.toString());
			if (category != null) {
				Set<String> categoryActivityIds = null;
				Set<ICategoryActivityBinding> categoryActivityBindings = category.getCategoryActivityBindings();
				if (categoryActivityBindings != null) {
					for (ICategoryActivityBinding binding : categoryActivityBindings) {
						IActivity activity = activityManager.getActivity(binding.getActivityId());
						if (activity != null && hasProfileActivityExpression(activity)) {
							if (categoryActivityIds == null) {
								categoryActivityIds = new HashSet<String>();
							}
							categoryActivityIds.add(activity.getId());
						}
					}
				}
				if (categoryActivityIds != null) {
					categoryIds.add(category.getId());
					activityIds.addAll(categoryActivityIds);
					profileActivityIds.put(category.getId(), categoryActivityIds);
				}
			}
		}

		// A default-enabled id that did not become a profile is logged and contributes no
		// activities.
		for (String id : defaultEnabledProfileIds) {
			if (profileActivityIds.containsKey(id)) {
				defaultEnabledActivityIds.addAll(getProfileActivityIds(id));
			} else {
				Activator.error(NLS.bind("{0}.{1}: Invalid Profile ID {2}",
						new Object[] { EXT_PT, E_DEFAULT_ENABLEMENT, id }));
			}
		}

		enabledActivityIds.addAll(defaultEnabledActivityIds);

		// Expressions for unknown profile ids are logged but stay in profileExpressions.
		for (String id : profileExpressions.keySet()) {
			if (!profileActivityIds.containsKey(id)) {
				Activator.error(NLS.bind("{0}.{1}: Invalid Profile ID {2}",
						new Object[] { EXT_PT, E_DEFAULT_ENABLEMENT, id }));
			}
		}

		// Both ids are checked before skipping, so one descriptor can log two errors; only
		// bindings that pass both checks enter requirementBindings.
		for (RequirementBindingDescriptor descriptor : requirementBindingDescriptors) {
			boolean error = false;
			if (!activityIds.contains(descriptor.activityId)) {
				Activator.error(NLS.bind("{0}.{1}: Invalid {2} {3}",
						new Object[] { EXT_PT, E_REQUIREMENT_BINDING, A_ACTIVITY_ID, descriptor.activityId }));
				error = true;
			}
			if (!activityIds.contains(descriptor.requiredActivityId)) {
				Activator.error(NLS.bind("{0}.{1}: Invalid {2} {3}",
						new Object[] { EXT_PT, E_REQUIREMENT_BINDING, A_REQUIRED_ACTIVITY_ID, descriptor.requiredActivityId }));
				error = true;
			}
			if (error) {
				continue;
			}

			Set<String> requiredSet = requirementBindings.get(descriptor.activityId);
			if (requiredSet == null) {
				requiredSet = new HashSet<String>();
				requirementBindings.put(descriptor.activityId, requiredSet);			
			}

			requiredSet.add(descriptor.requiredActivityId);
		}

		// Runs last, so stored preferences override the plugin defaults copied in just before.
		loadPreferences();
	}

	/**
	 * Reads the decoded list two entries at a time, as id then flag. For "a,true,b,false", a is
	 * added if it is a profile activity and b is removed. Ids absent from the list keep their
	 * default state.
	 */
	private void loadPreferences() {
		IEclipsePreferences preferences = Activator.getDefault().getPreferences();
		String idsString = preferences.get(PREF_ENABLED_PROFILE_ACTIVITY_IDS, null);
		if (idsString != null) {
			// There is an idString, then this overrides the ones from the plugins
			Collection<String> decoded = CsvDecoder.getInstance().decodeList(idsString);
			for (Iterator<String> i = decoded.iterator(); i.hasNext();) {
				String id = i.next();
				boolean enabled = Boolean.parseBoolean(i.next());
				// A "true" entry for an id that is no longer a profile activity removes it instead
				// of adding it.
				if (enabled && isProfileActivity(id)) {
					enabledActivityIds.add(id);
				} else {
					enabledActivityIds.remove(id);
				}
			}
		}
	}

	/**
	 * Writes every profile activity with its current state, disabled ones included, so the stored
	 * list also overrides defaults that were turned off. A failed flush is logged, not thrown.
	 */
	private void savePreferences() {
		IEclipsePreferences preferences = Activator.getDefault().getPreferences();
		// Two list entries per activity: the id and its flag.
		List<String> toEncode = new ArrayList<String>(activityIds.size() * 2);
		for (String id : activityIds) {
			toEncode.add(id);
			toEncode.add(Boolean.valueOf(enabledActivityIds.contains(id)).toString());
		}
		String idsString = CsvDecoder.getInstance().encodeList(toEncode);		
		preferences.put(PREF_ENABLED_PROFILE_ACTIVITY_IDS, idsString);
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
			Activator.error(e);
		}
	}

	public IWorkbenchActivitySupport getWorkbenchActivitySupport() {
		return PlatformUI.getWorkbench().getActivitySupport();
	}

	public IActivityManager getActivityManager() {
		return activityManager;
	}

	/**
	 * Returns the map's live key set, not an unmodifiable copy.
	 */
	public Set<String> getProfileIds() {
		return profileActivityIds.keySet();
	}

	/**
	 * The id must be a known profile: for an unknown id the map returns null and
	 * Collections.unmodifiableSet throws a NullPointerException.
	 */
	public Set<String> getProfileActivityIds(String profileId) {
		return Collections.unmodifiableSet(profileActivityIds.get(profileId));
	}

	public Set<String> getProfileActivityIds() {
		return Collections.unmodifiableSet(activityIds);
	}

	/**
	 * Returns only the direct requirements; setEnabledProfileIds and setEnabledActivityIds follow
	 * them transitively.
	 */
	public Set<String> getRequirementBindings(String activityId) {
		Set<String> requiredSet = requirementBindings.get(activityId);
		if (requiredSet != null) {
			return Collections.unmodifiableSet(requiredSet);
		} else {
			return Collections.emptySet();
		}
	}

	private boolean isPartOfProfile(String activityId) {
		return activityIds.contains(activityId);
	}

	/**
	 * A profile with no expression counts as enabled. A result of FALSE or NOT_LOADED, or an
	 * evaluation error, counts as disabled.
	 */
	public boolean isProfileEnabled(String profileId, IEvaluationContext context) {
		Expression expression = profileExpressions.get(profileId);
		if (expression != null) {
			try {
				if (expression.evaluate(context) == EvaluationResult.TRUE) {
					return true;
				} else {
					return false;
				}
			} catch (CoreException e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads as (stored as enabled and in an enabled profile) or not in any profile, so an activity
	 * outside every profile is always enabled.
	 */
	public boolean isEnabled(String activityId) {
		if (enabledActivityIds.contains(activityId) && isActivityProfileEnabled(activityId) || !isPartOfProfile(activityId)) {
			return true;
		}
		return false;
	}

	public Set<String> getEnabledActivityIds() {
		return Collections.unmodifiableSet(enabledActivityIds);
	}

	public void setEnabledProfileIds(Set<String> idsToEnable) {
		setEnabledProfileIds(idsToEnable, false);
	}

	/**
	 * With addition false the enabled set is replaced, otherwise extended. Unknown profile ids are
	 * ignored, and only profile activities are taken from the category's bindings. A copy of the
	 * set is passed to getRequiredActivityIds because the recursion adds to enabledActivityIds
	 * while iterating its first argument.
	 */
	public void setEnabledProfileIds(Set<String> idsToEnable, boolean addition) {
		if (!addition) {
			enabledActivityIds.clear();
		}

		final IActivityManager activityManager = getActivityManager();
		for (String profileId : idsToEnable) {
			if (profileActivityIds.containsKey(profileId)) {
				ICategory category = getActivityManager().getCategory(profileId);
				if (category != null) {
					Set<ICategoryActivityBinding> categoryActivityBindings = category.getCategoryActivityBindings();
					if (categoryActivityBindings != null) {
						for (ICategoryActivityBinding binding : categoryActivityBindings) {
							IActivity activity = activityManager.getActivity(binding.getActivityId());
							if (activity != null && isProfileActivity(activity)) {
								enabledActivityIds.add(activity.getId());
							}
						}
					}
				}
			}
		}

		/*
		 * Recursive enablement of required activity Ids
		 */
		getRequiredActivityIds(new HashSet<String>(enabledActivityIds), enabledActivityIds);

		/*
		 * Sync to preferences
		 */
		savePreferences();
	}

	public void setEnabledActivityIds(Set<String> idsToEnable) {
		setEnabledActivityIds(idsToEnable, false);
	}

	/**
	 * Ids the activity manager does not know, and activities outside every profile, are ignored.
	 * Required activities are then added and the result is saved, as in setEnabledProfileIds.
	 */
	public void setEnabledActivityIds(Set<String> idsToEnable, boolean addition) {
		if (!addition) {
			enabledActivityIds.clear();
		}

		for (String activityId : idsToEnable) {
			IActivity activity = activityManager.getActivity(activityId);
			if (activity != null && isProfileActivity(activity)) {
				enabledActivityIds.add(activityId);
			}
		}

		/*
		 * Recursive enablement of required activity Ids
		 */
		getRequiredActivityIds(new HashSet<String>(enabledActivityIds), enabledActivityIds);

		/*
		 * Sync to preferences
		 */
		savePreferences();
	}

	/**
	 * Depth-first transitive closure that adds to requiredActivityIds in place. If A requires B
	 * and B requires C, starting from {A} adds B, then recursing on {B} adds C, and recursing on
	 * {C} finds nothing new. Because ids already collected are removed first, cycles such as A
	 * requiring B and B requiring A also end.
	 */
	private void getRequiredActivityIds(Set<String> activityIds, Set<String> requiredActivityIds) {
		for (String activityId : activityIds) {
			/*
			 * Extract the new set of IDs
			 */
			Set<String> childActivityIds = new HashSet<String>();
			// Copied into a new set so that removing collected ids does not change the
			// unmodifiable binding set.
			for (String requiredActivityId : getRequirementBindings(activityId)) {
				childActivityIds.add(requiredActivityId);
			}

			/*
			 * Drop the ids already collected; an empty set ends the recursion
			 */
			childActivityIds.removeAll(requiredActivityIds);

			/*
			 * Add the new ids
			 */
			requiredActivityIds.addAll(childActivityIds);

			/*
			 * Recurse with the new set of ids
			 */
			getRequiredActivityIds(childActivityIds, requiredActivityIds);
		}
	}

	/**
	 * Ids the activity manager does not know give false.
	 */
	public boolean isProfileActivity(String activityId) {
		IActivity activity = activityManager.getActivity(activityId);
		if (activity != null) {
			return isProfileActivity(activity);
		}
		return false;
	}

	public boolean isProfileActivity(IActivity activity) {
		return isPartOfProfile(activity.getId());
	}

	/**
	 * True only for activities of profiles named in a defaultEnablement element, whatever their
	 * current state.
	 */
	public boolean isDefaultEnabled(String activityId) {
		return defaultEnabledActivityIds.contains(activityId);
	}

	/**
	 * Builds one context with no parent and this manager as the default variable, and reuses it
	 * for every profile that contains the activity.
	 */
	private boolean isActivityProfileEnabled(String activityId) {
		IEvaluationContext context = new EvaluationContext(null, this);
		for (String profileId : profileActivityIds.keySet()) {
			if (getProfileActivityIds(profileId).contains(activityId)) {
				// The activity may appear in more than one profile; any enabled one is enough
				if (isProfileEnabled(profileId, context)) {
					return true;
				}
			}
		}

		/*
		 *  No enabled profile contains the activity
		 */
		return false;
	}

	/**
	 * If an activity has an enablement expression that contains
	 * any reference to an activity profile ID, then we consider
	 * that this activity is governed by the profile.
	 */
	private static boolean hasProfileActivityExpression(IActivity activity) {
		// Checks the property names the expression reads, with a prefix match, so any property
		// under the profile namespace marks the activity as belonging to a profile.
		final Expression expression = activity.getExpression();
		if (expression != null) {
			for (String property : expression.computeExpressionInfo().getAccessedPropertyNames()) {
				if (property != null && property.startsWith(ACTIVITY_PROFILE_NS)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Value object whose two ids decide equality, so the descriptor set keeps each pair only once.
	 */
	private static class RequirementBindingDescriptor {
		String activityId;		
		String requiredActivityId;

		public RequirementBindingDescriptor(String activityId, String requiredActivityId) {
			super();
			this.activityId = activityId;
			this.requiredActivityId = requiredActivityId;
		}

		/**
		 * Matches equals: a null id adds 0, so two descriptors with equal ids, null included, hash
		 * alike.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((activityId == null) ? 0 : activityId.hashCode());
			result = prime * result + ((requiredActivityId == null) ? 0 : requiredActivityId.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (obj == null) return false;
			if (getClass() != obj.getClass()) return false;
			RequirementBindingDescriptor other = (RequirementBindingDescriptor) obj;
			if (activityId == null) {
				if (other.activityId != null) return false;
			} else if (!activityId.equals(other.activityId)) return false;
			if (requiredActivityId == null) {
				if (other.requiredActivityId != null) return false;
			} else if (!requiredActivityId.equals(other.requiredActivityId)) return false;
			return true;
		}
	}
}
