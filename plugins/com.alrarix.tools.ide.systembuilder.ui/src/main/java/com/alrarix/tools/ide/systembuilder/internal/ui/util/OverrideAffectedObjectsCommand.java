/*
 * Wraps an EMF overrideable command so that it reports extra affected objects beside its own,
 * typically the SystemModel at the root of the edited object. The static override helper finds the
 * owning EObject through a per-class function from ownerAccess, after unwrap strips wrappers and
 * takes the first child of compound commands, then climbs to the root container. Every other
 * Command method forwards to the matching do* method of the wrapped command, so only
 * getAffectedObjects behaves differently.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.util;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.command.AbstractCommand;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CommandWrapper;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreEList;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.command.AddCommand;
import org.eclipse.emf.edit.command.DragAndDropCommand;
import org.eclipse.emf.edit.command.MoveCommand;
import org.eclipse.emf.edit.command.OverrideableCommand;
import org.eclipse.emf.edit.command.PasteFromClipboardCommand;
import org.eclipse.emf.edit.command.RemoveCommand;

/**
 * A command that overrides another command  in order to declare additional objects that it
 * will affect on execution.
 *
 */
public class OverrideAffectedObjectsCommand extends AbstractCommand {

	/**
	 * Lazily built map from exact command class to a function that extracts the owning EObject; a
	 * class with no entry gets a null-returning function stored on its first lookup, so each class
	 * is resolved once.
	 */
	private static Map<Class<? extends Command>, Function<? extends Command, ? extends EObject>> ownerAccess;

	private final OverrideableCommand overridden;
	/**
	 * Extra objects reported after the wrapped command's own, iterated afresh on each
	 * getAffectedObjects call.
	 */
	private final Iterable<?> additionalAffectedObjects;

	public OverrideAffectedObjectsCommand(OverrideableCommand overridden,
			Iterable<?> additionalAffectedObjects) {
		super();

		this.overridden = overridden;
		this.additionalAffectedObjects = additionalAffectedObjects;
	}

	public OverrideAffectedObjectsCommand(OverrideableCommand overridden,
			Object... additionalAffectedObjects) {
		super();

		this.overridden = overridden;
		// Called with no arguments, this is an empty list, and the affected objects are then just
		// the wrapped command's.
		this.additionalAffectedObjects = Arrays.asList(additionalAffectedObjects);
	}

	@Override
	public Collection<?> getAffectedObjects() {
		// The copy keeps the wrapped command's collection unchanged while extras are appended;
		// objects present in both sources appear twice.
		List<Object> result = Lists.newArrayList(this.overridden
				.doGetAffectedObjects());
		Iterables.addAll(result, additionalAffectedObjects);

		return result;
	}

	/**
	 * A utility to override a command if and only if it is inside the contents
	 * of a {@link SystemModel}, in order to include that model in its affected
	 * objects.
	 * 
	 * @param command
	 *            a command to override
	 * @return the command, overridden to include any {@link SystemModel} that
	 *         it affects
	 */
	public static Command override(OverrideableCommand command) {
		// Stays null when no owner is found or the root container is not a SystemModel, so callers
		// receive null rather than the original command in those cases.
		OverrideAffectedObjectsCommand result = null;

		EObject owner = ownerAccess(command).apply(command);
		if (owner != null) {
			EObject root = EcoreUtil.getRootContainer(owner);
			if (root instanceof SystemModel) {
				result = new OverrideAffectedObjectsCommand(command, root);
			}
		}

		return result;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Function<Command, ? extends EObject> ownerAccess(
			Command command) {

		if (ownerAccess == null) {
			ownerAccess = Maps.newHashMap();

			ownerAccess.put(AddCommand.class, new Function<AddCommand, EObject>() {
				public EObject apply(AddCommand from) {
					return owner(from.getOwner(), from.getOwnerList());
				}
			});

			ownerAccess.put(RemoveCommand.class, new Function<RemoveCommand, EObject>() {
				public EObject apply(RemoveCommand from) {
					return owner(from.getOwner(), from.getOwnerList());
				}
			});

			ownerAccess.put(MoveCommand.class, new Function<MoveCommand, EObject>() {
				public EObject apply(MoveCommand from) {
					EObject result = from.getOwner();
					// Without a direct owner, the owner list can still identify one, because an
					// EcoreEList knows the EObject that holds it.
					if (result == null) {
						// see if there is a <code>MoveCommand.doGetOwnerList</code>
						EList<?> list = from.getOwnerList();
						if (list instanceof EcoreEList) {
							result = owner(from.getOwner(), from.getOwnerList());
						}
					}
					return result;
				}
			});

			ownerAccess.put(PasteFromClipboardCommand.class, new Function<PasteFromClipboardCommand, EObject>() {
				public EObject apply(PasteFromClipboardCommand from) {
					// These commands expose only an owner object, so no owner-list fallback
					// applies.
					return owner(from.getOwner(), null);
				}
			});

			ownerAccess.put(DragAndDropCommand.class, new Function<DragAndDropCommand, EObject>() {
				public EObject apply(DragAndDropCommand from) {
					return owner(from.getOwner(), null);
				}
			});
		}

		// unwrap the command
		command = unwrap(command);

		// The key is the unwrapped command's exact class, so a subclass of AddCommand, for
		// example, does not match the AddCommand entry and receives the null-returning default.
		Function<Command, ? extends EObject> result = (Function<Command, ? extends EObject>) ownerAccess.get(command
				.getClass());

		if (result == null) {
			result = new Function<Command, EObject>() {
				public EObject apply(Command from) {
					return null;
				}
			};

			// memoize the fact that we have no implementation
			ownerAccess.put(command.getClass(), result);
		}

		return result;
	}

	private static Command unwrap(Command command) {
		Command result = command;

		// Descends until it reaches a command that is neither a wrapper nor a non-empty compound;
		// for a compound holding a wrapper around an add command followed by a remove command, the
		// add command is returned.
		while (result != null) {
			if (result instanceof CommandWrapper) {
				result = ((CommandWrapper) result).getCommand();
			} else if (result instanceof CompoundCommand) {
				CompoundCommand compound = (CompoundCommand) result;
				if (compound.getCommandList().isEmpty()) {
					break;
				} else {
					result = compound.getCommandList().get(0);
				}
			} else {
				break;
			}
		}

		return result;
	}

	/**
	 * Prefers the explicit owner; otherwise an EcoreEList supplies its containing EObject, and any
	 * other list, including null, yields null.
	 */
	private static EObject owner(Object owner, Collection<?> ownerList) {
		EObject result = null;

		if (owner instanceof EObject) {
			result = (EObject) owner;
		} else if (ownerList instanceof EcoreEList) {
			result = ((EcoreEList<?>) ownerList).getEObject();
		}

		return result;
	}

	@Override
	public boolean canExecute() {
		// Each method calls the do* form, which runs the wrapped command's own behaviour; calling
		// canExecute or execute on it would instead route through any override installed on that
		// command.
		return overridden.doCanExecute();
	}

	@Override
	public boolean canUndo() {
		return overridden.doCanUndo();
	}

	@Override
	public void dispose() {
		overridden.doDispose();
	}

	@Override
	public void execute() {
		overridden.doExecute();
	}

	@Override
	public String getDescription() {
		return overridden.doGetDescription();
	}

	@Override
	public String getLabel() {
		return overridden.doGetLabel();
	}

	@Override
	public Collection<?> getResult() {
		return overridden.doGetResult();
	}

	@Override
	public void redo() {
		overridden.doRedo();
	}

	@Override
	public void undo() {
		overridden.doUndo();
	}
}
