/*
 * Wraps one plugin extension element that describes a launch configuration tab for a tool, reading
 * its id, perspective and tool attributes directly from that element. The tool descriptor is
 * looked up in the tool registry on first use and cached. createTab instantiates the element's
 * "class" attribute and initializes it with the tool's name and icon, so a tool must be registered
 * under the element's tool id. Two static predicate factories let callers filter these extensions
 * by target or by id.
 */
package com.alrarix.tools.ide.qde.internal.ui.launch;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunchToolDelegateDescriptor;
import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunchToolDescriptor;
import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunchToolRegistry;
import com.alrarix.tools.ide.qde.ui.launch.IQDEToolLaunchConfigurationTab;
import com.alrarix.tools.ide.target.core.model.ITargetModel;

import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.jface.resource.ImageDescriptor;

public class QDEToolTabExtension {
   /**
    * The extension element that every attribute lookup reads from; it is set once in the
    * constructor.
    */
   IConfigurationElement fElement;
   /**
    * Holds the registry lookup made by getTool.
    */
   private IQDELaunchToolDescriptor tool;
   
   /**
    * Constructor for QDEToolTabExtension.
    */
   public QDEToolTabExtension(final IConfigurationElement element) {
      super();
      this.fElement = element;
   }
   
   /**
    * Creates and returns a configuration tab defined by this extension.
    * 
    * @return a launch configuration tab
    */
   public IQDEToolLaunchConfigurationTab createTab() throws CoreException {
      // The class named by the "class" attribute must implement the tab interface, or this cast
      // throws ClassCastException.
      final IQDEToolLaunchConfigurationTab newTab = (IQDEToolLaunchConfigurationTab) this.fElement.createExecutableExtension("class");
      newTab.init(getName(), getToolIcon());
      return newTab;
   }
   
   
   public ImageDescriptor getToolIcon() {
      final URL icon = getTool().getIcon();
      // A tool without an icon URL gets the missing-image descriptor instead of null.
      return (icon == null) ? ImageDescriptor.getMissingImageDescriptor() : ImageDescriptor.createFromURL(icon);
   }


   public static Predicate<QDEToolTabExtension> applicableTo(final ITargetModel target) {
      // With no target every extension matches; otherwise an extension matches only when the
      // registry gives a delegate for its tool on that target.
      return target == null ? 
            Predicates.<QDEToolTabExtension> alwaysTrue() :
            new Predicate<QDEToolTabExtension>() {
         @Override
         public boolean apply(QDEToolTabExtension input) {
            return input.getDelegate(target) != null;
         }
      };
   }
   
   
   
   public static Predicate<QDEToolTabExtension> isIdentifiedBy(final String id) {
      return new Predicate<QDEToolTabExtension>() {
         @Override
         public boolean apply(final QDEToolTabExtension input) {
            // The given id is the receiver of equals, so extensions without an id attribute do not
            // match, while a null id throws NullPointerException.
            return id.equals(input.getID());
         }
      };
   }
   
   
   public IContributor getContributor() {
      return this.fElement.getContributor();
   }
   
   public String getName() {
      return getTool().getName();
   }
   
   public String getID() {
      return this.fElement.getAttribute("id");
   }
   
   public String getPerspective() {
      return this.fElement.getAttribute("perspective");
   }
   
   public String getToolID() {
      return this.fElement.getAttribute("tool");
   }
   
   public IQDELaunchToolDescriptor getTool() {
      // If the registry returns null, the lookup runs again on the next call.
      if (this.tool == null) {
         this.tool = IQDELaunchToolRegistry.INSTANCE.getTool(getToolID());
      }
      return this.tool;
   }
   
   public IQDELaunchToolDelegateDescriptor getDelegate(final ITargetModel targetModel) {
      // This goes through getTool, so it can trigger the first registry lookup.
      return IQDELaunchToolRegistry.INSTANCE.getDelegate(getTool(), targetModel);
   }
}
