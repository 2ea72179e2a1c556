/*
 * Holds the system optimizer's settings for one model file: which of the three optimizations run,
 * whether to only preview, per-image exclusion sets for each optimization, and a map from resolved
 * build files to model-relative paths. Specs come from a static catalogue that is created lazily
 * and keyed by resource; its createMetadata builds a spec for the given file. The settings
 * round-trip through a DialogSettings document, and store and load use the same section and key
 * names, so a change to one side must be made on the other too. The system model is not persisted
 * and must be set before isImage or isImageCombination is called.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.wizards.diet;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.SetMultimap;
import com.alrarix.tools.ide.core.resources.ResourceMetadataCatalogue;
import com.alrarix.tools.ide.systembuilder.core.SystemBuilderNature;
import com.alrarix.tools.ide.systembuilder.core.util.BSPProjectRegistry;
import com.alrarix.tools.ide.systembuilder.core.util.SystemBuilderFileFinder;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;

public class OptimizationSpec extends ResourceMetadataCatalogue.ResourceMetadata {
    
    /**
     * Catalogue behind getInstance; createMetadata casts its resource to IFile, so only files may
     * be looked up.
     */
    private static class Catalogue extends ResourceMetadataCatalogue<OptimizationSpec> {
        Catalogue() {
            super("optimizationSpec");
        }
        
        @Override
        protected OptimizationSpec createMetadata(IResource resource) {
            return new OptimizationSpec((IFile) resource);
        }
        
        @Override
        public void dispose() {
            // Clears the static reference under the same lock that getCatalogue uses, so the next
            // getCatalogue call builds a fresh catalogue.
            synchronized (OptimizationSpec.class) {
                catalogue = null;
            }
            
            super.dispose();
        }
    }

    private static Catalogue catalogue;

    private final IFile modelFile;
    private SystemModel systemModel;
    
    private boolean previewMode;
    /**
     * These defaults apply to a spec that has loaded no saved state: all three optimizations on
     * and preview off.
     */
    private boolean removeUnused = true;
    private boolean addMissing = true;
    private boolean systemDiet = true;
    
    /**
     * Each multimap is keyed by image name, which is also the subsection name it is saved under,
     * and holds the file strings the user chose to keep out of that optimization.
     */
    private SetMultimap<String, String> excludedUnusedLibraries;
    private SetMultimap<String, String> excludedMissingLibraries;
    private SetMultimap<String, String> excludedDietedLibraries;
    
    /**
     * Maps a resolved build file to its path relative to the model file; filled by
     * guessBuildFileMapping and putBuildFileMappings.
     */
    private Map<String, String> buildFileMappings;

    private OptimizationSpec(IFile modelFile) {
        this.modelFile = modelFile;
    }
    
    public static OptimizationSpec getInstance(IFile modelFile) {
        return getCatalogue().getMetadata(modelFile);
    }
    
    public static ResourceMetadataCatalogue<OptimizationSpec> getCatalogue() {
        synchronized (OptimizationSpec.class) {
            if (catalogue == null) {
                catalogue = new Catalogue();
            }
        }
        
        return catalogue;
    }
    
    public IFile getModelFile() {
        return modelFile;
    }
    
    public IProject getProject() {
        return getModelFile().getProject();
    }
    
    public boolean isPreviewMode() {
        return previewMode;
    }
    
    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    public boolean isRemoveUnusedLibraries() {
        return removeUnused;
    }
    
    public void setRemoveUnusedLibraries(boolean removeUnused) {
        this.removeUnused = removeUnused;
    }
    
    public boolean isAddMissingLibraries() {
        return addMissing;
    }
    
    public void setAddMissingLibraries(boolean addMissing) {
        this.addMissing = addMissing;
    }
    
    public boolean isDietLibraries() {
        return systemDiet;
    }
    
    public void setDietLibraries(boolean diet) {
        this.systemDiet = diet;
    }
    
    public SystemModel getSystemModel() {
        return systemModel;
    }
    
    public void setSystemModel(SystemModel systemModel) {
        this.systemModel = systemModel;
    }
    
    public boolean isImage() {
        // Dereferences the system model, so it throws if setSystemModel has not been called with a
        // non-null model.
        if (getSystemModel().getImage() != null) {
            return true;
        }
        return false;
    }
    
    public boolean isImageCombination() {
        if (getSystemModel().getImageCombination() != null) {
            return true;
        }
        return false;
    }

    public SetMultimap<String, String> getExcludedUnusedLibraries() {
        // Created on first access and returned live, so edits made by callers are exactly what
        // store later writes.
        if (excludedUnusedLibraries == null) {
            excludedUnusedLibraries = HashMultimap.create();
        }
        
        return excludedUnusedLibraries;
    }
    
    public SetMultimap<String, String> getExcludedMissingLibraries() {
        if (excludedMissingLibraries == null) {
            excludedMissingLibraries = HashMultimap.create();
        }
        
        return excludedMissingLibraries;
    }
    
    public SetMultimap<String, String> getExcludedDietedLibraries() {
        if (excludedDietedLibraries == null) {
            excludedDietedLibraries = HashMultimap.create();
        }
        
        return excludedDietedLibraries;
    }
    
    public Map<String, String> getBuildFileMappings() {
        if (buildFileMappings == null) {   
            buildFileMappings = Maps.newHashMap();     
        }
        
        return buildFileMappings;
    }
    
    public void putBuildFileMappings(Map<String, String> map) {
        // Merges into the existing map; keys already present take the new value.
        getBuildFileMappings().putAll(map);
    }

    /**
     * Returns null unless the project is a BSP project and some buildfile in its source folder has
     * a name that the resolved file ends with. When a match is found, it is also recorded in the
     * build file mappings.
     */
    public String guessBuildFileMapping(String resolvedFile) {
        String result = null;
        
        BSPProjectRegistry reg = BSPProjectRegistry.getInstance();
        
        if (reg.isBSP(getProject())) {
            // this is a BSP project
            // if we can find a buildfile whose name matches the end of the
            // resolved file, use it as a match for the original buildfile
    
            Iterable<IFile> matches = SystemBuilderFileFinder.getInstance()
                .matching(SystemBuilderNature.BUILDFILE_CONTENT_TYPE)
                .find(reg.getSourceFolder(getProject()));
    
            // find the longest matching candidate and use that
            int len = 0;
            IFile longest = null;
            
            for (IFile next :  matches) {
                if (resolvedFile.endsWith(next.getName())) {
                    int tlen = next.getName().length();
                    // The strict comparison picks the longest name. For resolved file
                    // .../board-x86.build, the candidates x86.build (9 chars) and board-x86.build
                    // (15 chars) both match and the latter wins, while a later match of equal
                    // length leaves the earlier one in place.
                    if (tlen > len) {
                        // a longer match
                        len = tlen;
                        longest = next;
                    }
                }
            }
            
            if (longest != null) {
                // convert this to a path relative to the model file
                Path bpf = Path.newHostPath(longest.getFullPath());
                bpf = Path.newHostPath(getModelFile().getFullPath()).deresolve(bpf);
                
                result = bpf.toString();
                getBuildFileMappings().put(resolvedFile, result);
            }
        }
        
        return result;
    }
    
    // ----- Persistence -----
    
    private IDialogSettings getSection(IDialogSettings root, String name) {
        // Get-or-create: a missing section is added, so readers never see null and writers reuse
        // an existing section.
        IDialogSettings result = root.getSection(name);
        
        if (result == null) {
            result = root.addNewSection(name);
        }
        
        return result;
    }
    
    /**
     * The reader is closed in the finally block even if parsing fails, and the fields are assigned
     * only after the whole file has parsed.
     */
    protected void doLoad(File state) throws IOException {
        IDialogSettings input = new DialogSettings("system-optimization");
        
        FileReader reader = new FileReader(state);
        try {
            input.load(reader);
            
            // if that succeeded, read the values
            load(input);
        } finally {
            reader.close();
        }
    }
    
    /**
     * The flags are replaced, but exclusions and mappings are added to whatever the collections
     * already hold rather than replacing it.
     */
    private void load(IDialogSettings root) {
        // DialogSettings.getBoolean yields false for an absent key, so a state file lacking these
        // entries turns the optimizations off instead of keeping the true defaults.
        previewMode = root.getBoolean("preview-mode");
        
        IDialogSettings algorithms = getSection(root, "algorithms");
        removeUnused = algorithms.getBoolean("remove-unused");
        addMissing = algorithms.getBoolean("add-missing");
        systemDiet = algorithms.getBoolean("system-diet");
        
        // read the excludes
        readExclusions(getExcludedUnusedLibraries(), root, "unused");
        readExclusions(getExcludedMissingLibraries(), root, "missing");
        readExclusions(getExcludedDietedLibraries(), root, "dieted");
        
        // read the build file mappings
        readMappings(getBuildFileMappings(), root, "build-files");
    }

    private void readExclusions(SetMultimap<String, String> value, IDialogSettings root, String key) {
        IDialogSettings exclusions = getSection(root, "exclusions");
        
        // All three exclusion kinds share one subsection per image and are told apart by the array
        // key: unused, missing or dieted.
        for (IDialogSettings imageSection : exclusions.getSections()) {
            String image = imageSection.getName();
            
            // get values for this key
            String[] files = imageSection.getArray(key);
            // getArray returns null for an image with no entry under this key; such images, and
            // empty arrays, add nothing.
            if ((files != null) && (files.length > 0)) {
                value.putAll(image, Arrays.asList(files));  
            }
        }
    }
    
    private void readMappings(Map<String, String> value, IDialogSettings root, String key) {
        IDialogSettings mappings = getSection(root, "mappings");
        String[] images = mappings.getArray(key);
        
        if ((images != null) && (images.length > 0)) {
            String[] blubs = mappings.getArray("map-to-" + key);
            
            if ((blubs != null) && (blubs.length > 0)) {
                // Keys and values are parallel arrays, and if their lengths differ only the common
                // prefix is paired; for example, 3 keys and 2 values give 2 mappings.
                int count = Math.min(images.length, blubs.length);
                
                for (int i = 0; i < count; i++) {
                    value.put(images[i], blubs[i]);
                }
            }
        }
    }
    
    /**
     * Writes the same keys that load reads: exclusions go in the exclusions section and mappings
     * in the mappings section.
     */
    private void store(IDialogSettings root) {
        root.put("preview-mode", previewMode);
        
        IDialogSettings algorithms = getSection(root, "algorithms");
        algorithms.put("remove-unused", removeUnused);
        algorithms.put("add-missing", addMissing);
        algorithms.put("system-diet", systemDiet);
        
        writeExclusions(getExcludedUnusedLibraries(), root, "unused");
        writeExclusions(getExcludedMissingLibraries(), root, "missing");
        writeExclusions(getExcludedDietedLibraries(), root, "dieted");
        
        writeMappings(getBuildFileMappings(), root, "build-files");
    }
    
    private void writeExclusions(SetMultimap<String, String> value, IDialogSettings root, String key) {
        IDialogSettings exclusions = getSection(root, "exclusions");
        
        for (String image : value.keySet()) {
            Set<String> files = value.get(image);
            
            // Images with an empty set get no array, and readExclusions treats the absent key as
            // having no exclusions.
            if (!files.isEmpty()) {
                IDialogSettings section = getSection(exclusions, image);
                section.put(key, Iterables.toArray(files, String.class));
            }
        }
    }

    private void writeMappings(Map<String, String> value, IDialogSettings root, String key) {
        // An empty map writes no arrays, which readMappings sees as null and skips.
        if (!value.isEmpty()) {
            String[] images = new String[value.size()];
            String[] blubs = new String[value.size()];
            
            int i = 0;
            // Keys and values are written at the same index in one pass over the entries, which
            // keeps the two arrays paired for readMappings.
            for (Map.Entry<String, String> next : value.entrySet()) {
                images[i] = next.getKey();
                blubs[i] = next.getValue();
                i++;
            }
            
            IDialogSettings mappings = getSection(root, "mappings");
            mappings.put(key, images);
            mappings.put("map-to-" + key, blubs);
        }
    }
    
    /**
     * Serialises into a fresh settings object, creates any missing parent directories, then
     * overwrites the state file. The writer is closed in the finally block even if saving fails.
     */
    public void doSave(File state) throws IOException {
        IDialogSettings output = new DialogSettings("system-optimization");
        
        store(output);
        
        File parent = state.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        
        FileWriter writer = new FileWriter(state);
        try {
            output.save(writer);
        } finally {
            writer.close();
        }
    }
}
