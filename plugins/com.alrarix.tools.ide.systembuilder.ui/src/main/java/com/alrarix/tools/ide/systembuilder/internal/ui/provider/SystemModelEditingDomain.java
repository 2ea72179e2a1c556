/*
 * Editing domain for system models that creates its resource set from
 * SystemBuilderResourceSetFactory and registers itself on that set under a tag. When the given
 * adapter factory is composed, it absorbs the set's adapter factories, replaces the parser one and
 * adds a choice-of-values filter. It then becomes the set's only adapter factory. Delete and cut
 * requests are rewritten before EMF creates them, and overrideable commands are wrapped by
 * OverrideAffectedObjectsCommand.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.provider;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.alrarix.tools.ide.emf.edit.ResourceSetFactory;
import com.alrarix.tools.ide.emf.edit.Tagged;
import com.alrarix.tools.ide.emf.util.EcorePredicates;
import com.alrarix.tools.ide.systembuilder.core.SystemBuilderResourceSetFactory;
import com.alrarix.tools.ide.systembuilder.core.util.ComponentUtil;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.makefile.DocumentBasedBuildFileParserAdapterFactory;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.OverrideAffectedObjectsCommand;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.system.util.BuildFileParser;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.command.CutToClipboardCommand;
import org.eclipse.emf.edit.command.DeleteCommand;
import org.eclipse.emf.edit.command.OverrideableCommand;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;

public class SystemModelEditingDomain extends AdapterFactoryEditingDomain {

    public SystemModelEditingDomain(AdapterFactory adapterFactory, CommandStack commandStack) {
        super(adapterFactory, commandStack, SystemBuilderResourceSetFactory.INSTANCE.createResourceSet());
        ((Tagged) getResourceSet()).addTaggedValue(ResourceSetFactory.TAG_EDITING_DOMAIN, this);
        // This runs after the super constructor because it reads the resource set created there.
        hookAdapterFactories(adapterFactory);
    }

    /**
     * This method registers additional adapter factories with the resource set to allow adaptation
     * from model elements to their parsed representations.
     */
    private void hookAdapterFactories(AdapterFactory adapterFactory) {
        // Only a ComposedAdapterFactory is rewired; any other factory leaves the resource set's
        // adapter factories unchanged.
        if (adapterFactory instanceof ComposedAdapterFactory) {
            ComposedAdapterFactory composed = (ComposedAdapterFactory) adapterFactory;

            ResourceSet rset = getResourceSet();

            //Remove build file adapter factory
            for (AdapterFactory next : rset.getAdapterFactories()) {
                // The set's factories are copied into the composed factory before the set's list
                // is cleared; clearing first would lose them.
                if (!next.isFactoryForType(BuildFileParser.class)) {
                    composed.addAdapterFactory(next);
                }
            }
            rset.getAdapterFactories().clear();
            composed.addAdapterFactory(new DocumentBasedBuildFileParserAdapterFactory());
            // From here on the set resolves BuildFileParser through the document-based factory,
            // not the factory it was created with.
            rset.getAdapterFactories().add(composed);

            //Add our choice of values filter
            composed.addAdapterFactory(new ChoiceOfValuesFilterFactory());
        }
    }

    public Command createOverrideCommand(OverrideableCommand command) {
        // AdapterFactoryEditingDomain asks this method for a replacement whenever an
        // OverrideableCommand runs; the result comes from OverrideAffectedObjectsCommand.override.
        return OverrideAffectedObjectsCommand.override(command);
    }

    /**
     * @see org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain#createCommand(java.lang.Class, org.eclipse.emf.edit.command.CommandParameter)
     */
    @Override
    public Command createCommand(Class<? extends Command> commandClass, CommandParameter commandParameter) {
        // Command classes other than delete and cut pass through with their parameter unchanged.
        if (commandClass == DeleteCommand.class || commandClass == CutToClipboardCommand.class)
            commandParameter = rewriteDeleteOrCutCommand(commandParameter);
        return super.createCommand(commandClass, commandParameter);
    }

    protected CommandParameter rewriteDeleteOrCutCommand(CommandParameter param) {
        // Images are removed from the collection first, and the rest are widened by
        // ComponentUtil.getRemoveClosure. For example, deleting one image and two components
        // passes only the two components to the closure. The new parameter keeps the original
        // owner and feature.
        Iterable<?> toDelete = Iterables.filter(param.getCollection(),
                Predicates.not(EcorePredicates.isA(SystemPackage.Literals.IMAGE)));
        return new CommandParameter(param.getOwner(), param.getFeature(), ComponentUtil.getRemoveClosure(toDelete));
    }

}
