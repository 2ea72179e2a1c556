/*
 * Hands a container from a dialog's constructor to the same dialog after construction, through a
 * static map keyed by dialog class. init stores the state, get removes it, and the setters attach
 * the dialog's callbacks before restoreWidgetValues runs.
 */
package com.alrarix.tools.ide.bbt.internal.ui.helpers;

import com.google.common.base.Predicates;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.alrarix.tools.utils.collect.Block;
import com.alrarix.tools.utils.collect.Blocks;
import com.alrarix.tools.utils.collect.Iterables2;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.IPath;

/**
 * State & a few other details for the custom Asset selection dialogs.
 */
class AssetSelectionState {

    /**
     * Holds one pending state per dialog class; a second init for the same class replaces the
     * first.
     */
    private static final Map<Class<?>, AssetSelectionState> INSTANCES = new WeakHashMap<Class<?>, AssetSelectionState>();

    static synchronized String init(Class<?> owner, IContainer context) {
        INSTANCES.put(owner, new AssetSelectionState(context));
        return owner.getName();
    }

    /**
     * Looks up by the owner's runtime class and removes the entry, so each init is claimed at most
     * once.
     */
    static synchronized AssetSelectionState get(Object owner) {
        return INSTANCES.remove(owner.getClass());
    }

    private final IContainer context;

    private Supplier<? extends Iterable<? extends IPath>> paths = Suppliers.ofInstance(Collections.<IPath> emptyList());
    private Block<String> setInitial = Blocks.pass();

    private boolean resetSelectionDefault = true;

    private AssetSelectionState(IContainer context) {
        this.context = context;
    }

    AssetSelectionState setPaths(Supplier<? extends Iterable<? extends IPath>> paths) {
        this.paths = paths != null ? paths : Suppliers.ofInstance(Collections.<IPath> emptyList());
        return this;
    }

    AssetSelectionState setSetInitial(Block<String> setInitial) {
        this.setInitial = setInitial != null ? setInitial : Blocks.<String> pass();
        return this;
    }

    void restoreWidgetValues() {
        IPath initial = Iterables2.any(paths.get(), Predicates.notNull());
        // With context location /ws/proj, a first non-null path /ws/proj/img/a.png keeps the
        // selection, while /tmp/a.png or no path calls setInitial with an empty string.
        if (resetSelectionDefault && (initial == null || !context.getLocation().isPrefixOf(initial))) {
            setInitial.apply("");
        }
        // Cleared after the first call, so later restores leave the selection alone.
        resetSelectionDefault = false;
    }

}
