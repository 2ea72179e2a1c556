/*
 * Acts as a single entry point over a set of selection list parsers that is created on first use.
 * canParse asks each loaded parser and succeeds if any accepts the input. parse runs every parser
 * that accepts it, each under its own sub-monitor, and merges their results into one set. Only
 * SourceListParser is registered.
 */
package com.alrarix.tools.svn.core.internal.parsing;

import com.google.common.collect.Sets;
import com.alrarix.tools.svn.core.internal.parsing.sourcelist.SourceListParser;
import com.alrarix.tools.svn.core.parsing.ISelectionListParser;
import com.alrarix.tools.svn.core.parsing.SelectionListParserException;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Iterates through the available parsers and lets one parse the object
 *
 */
public class SelectionListParserRegistryParser implements ISelectionListParser {
    private Set<ISelectionListParser> loadedParsers = null;

    /**
     * Created by getInstance on its first call and returned by every later call.
     */
    private static SelectionListParserRegistryParser INSTANCE = null;

    private SelectionListParserRegistryParser() {
    }

    /**
     * Returns the instance of this
     * 
     * @return The instance
     */
    public static SelectionListParserRegistryParser getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SelectionListParserRegistryParser();
        }

        return INSTANCE;
    }

    /**
     * Fills the set on the first call only; both canParse and parse call this first, so no caller
     * has to.
     */
    private void loadParsers() {
        if (loadedParsers == null) {
            loadedParsers = Sets.newHashSet();

            loadedParsers.add(new SourceListParser());
        }
    }

    @Override
    public boolean canParse(Object parseObject) {
        loadParsers();

        for (ISelectionListParser parser : loadedParsers) {
            if (parser.canParse(parseObject)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public Collection<EnhancedRepositoryContainer> parse(Object parseObject, EnhancedRepositoryContainer rootContainer, Map<String, Object> params, IProgressMonitor monitor)
            throws SelectionListParserException {
        monitor.beginTask("Parsing...", 1);
        
        // A HashSet, so containers with the same repository path and relative path coming from
        // different parsers appear once.
        Collection<EnhancedRepositoryContainer> results = Sets.newHashSet();
        
        loadParsers();
        
        for(ISelectionListParser parser : loadedParsers) {
            if(parser.canParse(parseObject)) {
                // Each accepting parser takes one tick of the parent's single unit of work.
                IProgressMonitor subProgressMonitor = new SubProgressMonitor(monitor, 1);
                
                subProgressMonitor.beginTask("Parsing file with " + parser.getName(), 1);
                
                results.addAll(parser.parse(parseObject, rootContainer, params, subProgressMonitor));
                
                subProgressMonitor.done();
            }
        }
        
        monitor.done();
        
        return results;
    }

    @Override
    public String getName() {
        return "Registry Parser";
    }

}
