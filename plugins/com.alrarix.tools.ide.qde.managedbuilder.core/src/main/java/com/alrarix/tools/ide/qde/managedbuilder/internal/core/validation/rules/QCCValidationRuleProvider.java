/*
 * Supplies the QCC validation rules, which currently consist of the shared-object name rule for
 * the linker, and only for resource infos whose resource type is a project. For any other resource
 * type it returns an empty collection. providesRule answers by looking up a rule's ID in the same
 * map.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.validation.rules;

import com.alrarix.tools.ide.qde.managedbuilder.core.MBSMetadataUtil;
import com.alrarix.tools.ide.qde.managedbuilder.core.validation.IValidationRule;
import com.alrarix.tools.ide.qde.managedbuilder.core.validation.IValidationRuleProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.core.resources.IResource;

public class QCCValidationRuleProvider implements IValidationRuleProvider {

   /**
    * Rules keyed by their ID; adding a second rule with the same ID replaces the first.
    */
   private Map<String, IValidationRule> projectRules;

   public QCCValidationRuleProvider() {
      this.projectRules = new HashMap<String, IValidationRule>();
      addProjectRule(new QCCLinkerSONameRule());
   }

   private void addProjectRule(IValidationRule rule) {
      projectRules.put(rule.getID(), rule);
   }

   @Override
   public Collection<? extends IValidationRule> getValidationRules(IConfiguration config, IResourceInfo resInfo) {
      Collection<? extends IValidationRule> result;
      switch (MBSMetadataUtil.getResourceType(resInfo)) {
      case IResource.PROJECT:
         // Returns the map's live values view instead of a copy.
         result =  projectRules.values();
         break;
      default:
         result = Collections.emptyList();
      }
      return result;
   }

   @Override
   public boolean providesRule(String id) {
      return projectRules.containsKey(id);
   }

}
