/*
 * Builds a dynamic menu with one command item for each registered massage template. Each item runs
 * the run-template command and passes the template's id as a parameter. The items are rebuilt from
 * the template registry each time getContributionItems is called, so the menu shows what the
 * registry holds at that moment.
 */
package com.alrarix.tools.projects.ui.internal.massage.actions;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alrarix.tools.projects.core.internal.massage.actions.IMassageTemplateRegistry;
import com.alrarix.tools.projects.core.massage.actions.IMassageTemplate;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;

public class RunMassageTemplateCommandContributionItem extends CompoundContributionItem {
	@Override
	protected IContributionItem[] getContributionItems() {
		Collection<IMassageTemplate> templates = IMassageTemplateRegistry.INSTANCE.getTemplates();
		List<CommandContributionItem> items = Lists.newArrayListWithCapacity(templates.size());
		for (IMassageTemplate template : templates) {
			CommandContributionItemParameter contributionParameters = new CommandContributionItemParameter(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow(), RunMassageTemplateCommandContributionItem.class.getName(),
					"com.alrarix.tools.projects.ui.massage.actions.RunMassageTemplateCommand", 0);
			contributionParameters.label = template.getName();
			contributionParameters.parameters = Maps.newHashMapWithExpectedSize(1);
			// RunMassageTemplateCommandHandler reads this parameter to find the template, so the
			// key must match its PARAM_TEMPLATE.
			contributionParameters.parameters.put(RunMassageTemplateCommandHandler.PARAM_TEMPLATE, template.getId());
			items.add(new CommandContributionItem(contributionParameters));
		}
		// An empty registry gives an empty array, so the menu shows no template entries.
		return items.toArray(new CommandContributionItem[items.size()]);
	}
}
