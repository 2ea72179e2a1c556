/*
 * Provides text, icons and tooltips for activity and category tree nodes. A category, or a
 * CategorizedActivity whose category's profile the ProfileManager reports as not enabled, gets "
 * (disabled)" appended to its text and an error overlay on its icon. Base images are cached by id
 * in imageRegistry, and overlays come from a local resource manager; dispose releases both.
 * Tooltips for a disabled category join the non-OK messages that evaluation collects in a
 * ProfileTestMultiStatus.
 */
package com.alrarix.tools.ide.capabilities.ui.internal.preferences;

import com.alrarix.tools.ide.capabilities.ui.profiles.ProfileManager;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivity;
import org.eclipse.ui.activities.ICategory;
import org.eclipse.ui.internal.activities.ws.CategorizedActivity;
import org.eclipse.ui.activities.NotDefinedException;

/**
 * Label provider for activities and their categories.
 *
 */
public class ActivityCategoryLabelProvider extends CellLabelProvider implements ILabelProvider, ILabelDecorator {
	/**
	 * Creates and owns the overlay images from decorateImage.
	 */
	private ResourceManager resources = new LocalResourceManager(JFaceResources.getResources());
	private ProfileManager profileManager;
	private ImageDescriptor errorDescriptor;
	private ImageRegistry imageRegistry;

	/**
	 * Creates a new ActivityCategoryLabelProvider.
	 */
	public ActivityCategoryLabelProvider(ProfileManager profileManager) {
		this.profileManager = profileManager;
		// This field-error decoration is drawn at the bottom left of disabled elements' icons.
		errorDescriptor = PlatformUI.getWorkbench().getSharedImages()
				.getImageDescriptor(ISharedImages.IMG_DEC_FIELD_ERROR);
		// Owns the base images created in getImage and disposes them with itself.
		imageRegistry = new ImageRegistry();
	}

	@Override
	public void dispose() {
		imageRegistry.dispose();
		resources.dispose();
	}

	@Override
	public String getText(Object element) {
		// Elements that are neither activities nor categories get empty text, which may still be
		// decorated.
		String result = ""; //$NON-NLS-1$
		if (element instanceof IActivity) {
			try {
				result = ((IActivity) element).getName();
			} catch (NotDefinedException e) {
				// An undefined activity falls back to showing its id. CategorizedActivity elements
				// take this IActivity branch too.
				result = ((IActivity) element).getId();
			}
		} else if (element instanceof ICategory) {
			try {
				result = ((ICategory) element).getName();
			} catch (NotDefinedException e) {
				result = ((ICategory) element).getId();
			}
		}
		// Text passes through decorateText, so a disabled entry shows, for example, "Debug
		// (disabled)".
		return decorateText(result, element);
	}

	@Override
	public Image getImage(Object element) {
		Image result = null;
		if (element instanceof IActivity) {
			IActivity activity = (IActivity) element;
			// The base image is created once per id and reused on later calls.
			result = imageRegistry.get(activity.getId());
			if (result == null) {
				result = PlatformUI.getWorkbench().getActivitySupport().getImageDescriptor(activity).createImage();
				imageRegistry.put(activity.getId(), result);
			}
		} else if (element instanceof ICategory) {
			ICategory category = (ICategory) element;
			result = imageRegistry.get(category.getId());
			if (result == null) {
				result = PlatformUI.getWorkbench().getActivitySupport().getImageDescriptor(category).createImage();
				imageRegistry.put(category.getId(), result);
			}
		}
		return decorateImage(result, element);
	}

	@Override
	public Image decorateImage(Image image, Object element) {
		Image result = image;
		// A null image is returned undecorated.
		if ((image != null) && (!isEnabled(element))) {
			DecorationOverlayIcon overlay = new DecorationOverlayIcon(result, errorDescriptor, IDecoration.BOTTOM_LEFT);
			// The resource manager creates or reuses the overlay image and releases it when
			// resources is disposed.
			result = resources.get(overlay);
		}

		return result;
	}

	@Override
	public String decorateText(String text, Object element) {
		String result = text;
		if (!isEnabled(element)) {
			result = text + " (disabled)"; //$NON-NLS-1$
		}

		return result;
	}

	/**
	 * Returns whether the profile of the given category or categorized activity
	 * is enabled.
	 *
	 * @param element
	 * @return
	 */
	private boolean isEnabled(Object element) {
		// Any element other than a category or CategorizedActivity counts as enabled and is never
		// decorated.
		ICategory profile = null;
		if (element instanceof ICategory) {
			profile = (ICategory) element;
		} else if (element instanceof CategorizedActivity) {
			profile = ((CategorizedActivity) element).getCategory();
		}

		if (profile != null) {
			// A fresh status is used because evaluation appends its results to it.
			IEvaluationContext context = new EvaluationContext(null, new ProfileTestMultiStatus());
			return profileManager.isProfileEnabled(profile.getId(), context);
		} else {
			return true;
		}
	}

	@Override
	public String getToolTipText(Object element) {
		String result = null;

		if (element instanceof ICategory) {
			// run the tester
			ProfileTestMultiStatus pstatus = new ProfileTestMultiStatus();
			IEvaluationContext context = new EvaluationContext(null, pstatus);

			// Profile evaluation fills pstatus with child statuses that explain the failure.
			if (!profileManager.isProfileEnabled(((ICategory) element).getId(), context)) {
				StringBuilder error = new StringBuilder();

				for (IStatus status : pstatus.getChildren()) {
					if (!status.isOK()) {
						// Messages are joined with newlines, so two failing tests give
						// "msg1\nmsg2".
						if (error.length() > 0) {
							error.append("\n"); //$NON-NLS-1$
						}
						error.append(status.getMessage());
					}
				}

				// If no child is non-OK, the tooltip is an empty string rather than null.
				result = error.toString();
			}
		} else if ((element instanceof CategorizedActivity)) {
			if (!isEnabled(element)) {
				try {
					// getName can throw NotDefinedException, and then the generic message is used.
					result = NLS.bind("The {0} profile is disabled.", ((CategorizedActivity) element).getCategory().getName());
				} catch (Exception e) {
					result = "The profile is disabled.";
				}
			}
		}
		// Null means no tooltip for enabled or unrelated elements.
		return result;
	}

	@Override
	public void update(ViewerCell cell) {
		// Uses the same text and image paths as the ILabelProvider methods, so decorations also
		// apply to cells.
		cell.setText(getText(cell.getElement()));
		cell.setImage(getImage(cell.getElement()));
	}
}
