/*
 * Converts a system model tree into a build model made of ordered build entries: attribute sets,
 * host and inline files, boot scripts and commands. Build objects traced to a system object by an
 * earlier run are found through Transforms.reverse* and updated in place; new ones are recorded
 * with Transforms.traceTo, so repeated runs keep existing entries and their positions. A
 * SystemSwitch subclass walks the source depth first, and caseSystemModel holds the target model
 * and defaults analyzer only for the length of one walk. Non-default feature values pass through a
 * feature-keyed table of converters that create or update named attributes, while free-form
 * name/value extras go through AttributeValueFactory.
 */
package com.alrarix.tools.ide.systembuilder.core.transforms;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.emf.edit.util.EObjects;
import com.alrarix.tools.ide.emf.util.EcoreUtil2;
import com.alrarix.tools.ide.systembuilder.model.build.Attribute;
import com.alrarix.tools.ide.systembuilder.model.build.AttributeSet;
import com.alrarix.tools.ide.systembuilder.model.build.Attributed;
import com.alrarix.tools.ide.systembuilder.model.build.BooleanAttribute;
import com.alrarix.tools.ide.systembuilder.model.build.BooleanWithValueAttribute;
import com.alrarix.tools.ide.systembuilder.model.build.BootScript;
import com.alrarix.tools.ide.systembuilder.model.build.BuildEntry;
import com.alrarix.tools.ide.systembuilder.model.build.BuildFactory;
import com.alrarix.tools.ide.systembuilder.model.build.BuildModel;
import com.alrarix.tools.ide.systembuilder.model.build.Command;
import com.alrarix.tools.ide.systembuilder.model.build.HostFile;
import com.alrarix.tools.ide.systembuilder.model.build.InlineFile;
import com.alrarix.tools.ide.systembuilder.model.build.IntegerValue;
import com.alrarix.tools.ide.systembuilder.model.build.LongValue;
import com.alrarix.tools.ide.systembuilder.model.build.StringValue;
import com.alrarix.tools.ide.systembuilder.model.build.ValueAttribute;
import com.alrarix.tools.ide.systembuilder.model.build.ValueSpecification;
import com.alrarix.tools.ide.systembuilder.model.build.util.AttributeValueFactory;
import com.alrarix.tools.ide.systembuilder.model.system.Argument;
import com.alrarix.tools.ide.systembuilder.model.system.Atom;
import com.alrarix.tools.ide.systembuilder.model.system.IFSImage;
import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.system.NamedValue;
import com.alrarix.tools.ide.systembuilder.model.system.SimpleCommand;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.system.util.DefaultAttributeAnalyzer;
import com.alrarix.tools.ide.systembuilder.model.system.util.SystemSwitch;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.CompressionKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.ide.systembuilder.model.util.StringUtil;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EStructuralFeature.Setting;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Forward direction of an invertible transform: each call builds a fresh TransformSwitch, while
 * the converter table is filled once in the constructor and shared by every call.
 */
class ComponentToBuildModel extends Transform.Invertible<SystemModel, BuildModel> {
	/**
	 * Keyed by system model feature; a feature with no entry falls back to
	 * IAttributeConverter.DEFAULT, which drops the value.
	 */
	private Map<EStructuralFeature, IAttributeConverter> converters;
	
	/**
	 * Holds per-walk state: targetModel and defaultsAnalyzer are set only inside caseSystemModel,
	 * and bootScript only while the commands of an inline file are being visited.
	 */
	private class TransformSwitch extends SystemSwitch<EObject> {
		private BuildModel targetModel;
		private DefaultAttributeAnalyzer defaultsAnalyzer;
		private BootScript bootScript;
		private final AttributeValueFactory valueFactory = new AttributeValueFactory();
		/**
		 * Insertion cursor into the target model's entry list, so new entries land right after the
		 * last entry the walk touched instead of at the end.
		 */
		private int entryIndex = 0;
		
		/**
		 * Visits each direct child; returning targetModel makes doSwitch on a container yield the
		 * build model itself.
		 */
		@Override
		public EObject defaultCase(EObject object) {
            for (EObject next : object.eContents()) {
                doSwitch(next);
            }
            return targetModel;
        }
		
		@Override
		public EObject caseSystemModel(SystemModel object) {
		    // Reusing the previously traced build model keeps its entries, so they are updated
		    // rather than rebuilt.
		    targetModel = Transforms.reverseExpecting(object, BuildModel.class);
			if (targetModel == null) {
				targetModel = BuildFactory.eINSTANCE.createBuildModel();
				Transforms.traceTo(targetModel, object);
			}
			// The analyzer is what case methods query for non-default settings, so it must be set
			// before the children are visited.
			defaultsAnalyzer = DefaultAttributeAnalyzer.getInstance(object);
			try {
			    return defaultCase(object);
			} finally {
			    targetModel = null;
			    defaultsAnalyzer = null;
			}
		}
		
		/**
		 * Keeps entries in walk order without duplicating them. Example: entries [A,B,C], cursor
		 * 0; addEntry(B) finds B and moves the cursor to 2; addEntry(D) inserts at 2 giving
		 * [A,B,D,C] and moves the cursor to 3.
		 */
		private void addEntry(BuildEntry entry) {
		    EList<BuildEntry> entries = targetModel.getEntry();
		    if (!entries.contains(entry)) {
		        // The cursor can exceed the size after entries are destroyed; then the entry is
		        // appended and the cursor set to the new size.
		        if (entryIndex <= entries.size()) {
		            entries.add(entryIndex++, entry);
		        } else {
		            targetModel.getEntry().add(entry); // append
		            entryIndex = entries.size();
		        }
		    } else {
		        entryIndex = entries.indexOf(entry) + 1; // We're already in, continue after
		    }
		}

		/**
		 * Returns an {@link AttributeSet} suitable for storing attributes from the given object.
		 * If the object's build counterpart is an attributed, the returned attribute set is the owned
		 * attribute set of that attributed. If the counterpart is itself an attribute set then that set
		 * is returned. Otherwise, a top-level attribute set is created.
		 * 
		 * @param object      the system item that holds that attributes.
		 * @return The attribute set for the system item.
		 */
		private AttributeSet getAttributeSet(EObject object) {
		    // The build counterpart traced from the system object decides where the attributes go.
		    EObject target = Transforms.reverseSingle(object);
	        AttributeSet result = null;
		    if (target instanceof AttributeSet) {
		        result = (AttributeSet)target;
		        // An existing top-level set is still passed to addEntry so the cursor moves past
		        // it.
		        addEntry(result);
		    } else if (target instanceof Attributed) {
		        Attributed  attributed = (Attributed) target;
		        // An owned set lives inside its attributed object, so it is neither added as an
		        // entry nor traced separately.
		        result = attributed.getOwnedAttributeSet();
		        if (result == null) {
		            result = BuildFactory.eINSTANCE.createAttributeSet();
		            attributed.setOwnedAttributeSet(result);
		        }
		    } else {
		        result = BuildFactory.eINSTANCE.createAttributeSet();
		        addEntry(result);
		        // Tracing the new set lets the next run find it again through getAttributeSet.
		        Transforms.traceTo(result, object);
		    }
		    return result;
		}
		
		/**
		 * The text of the value picks the attribute kind: boolean-like text updates an existing
		 * BooleanAttribute, other text an existing ValueAttribute; a missing attribute or one of
		 * the other kind is replaced by a freshly created one.
		 */
		private void setGenericAttribute(AttributeSet attributes, String name, String value) {
		    boolean isBoolean = valueFactory.isBooleanValue(value);
		    Attribute attr = attributes.getAttribute(name);
		    if (isBoolean && attr instanceof BooleanAttribute) {
                valueFactory.setValue((BooleanAttribute)attr, value);
            } else if (!isBoolean && attr instanceof ValueAttribute) {
		        valueFactory.setValue((ValueAttribute) attr, value);
		    } else {
		        Attribute newAttr = valueFactory.createAttribute(name, value);
		        if (attr != null) {
		            // EcoreUtil.replace puts the new attribute where the old one was, keeping the
		            // attribute order.
		            EcoreUtil.replace(attr, newAttr);
		        } else {
		            attributes.getAttribute().add(newAttr);
		        }
		    }
		}
		
		@Override
		public EObject caseAtom(Atom object) {
			// Only settings that differ from the defaults are written; the atom's children are not
			// visited here.
			handleAttributes(object, defaultsAnalyzer.nonDefaultSettings(object), object.getExtraAttribute());
			return targetModel;
		}

        protected void handleAttributes(EObject object, Iterable<? extends Setting> settings, Iterable<? extends NamedValue> extras) {
            // An attribute set is looked up or created only when there is something to write, so
            // an atom with only default settings and no extras adds no entry.
            if (!Iterables.isEmpty(settings) || !Iterables.isEmpty(extras)) {
			    applyAttributes(getAttributeSet(object), settings, extras);
            }
        }

        private void applyAttributes(AttributeSet attributes, Iterable<? extends Setting> settings, Iterable<? extends NamedValue> extras) {
            for (Setting next : settings) {
                // get(false) reads the value without resolving proxies; the converter picked by
                // the feature decides the attribute name and form.
                getConverter(next.getEStructuralFeature()).applyTo(attributes, next.get(false));
            }
            for (NamedValue next : extras) {
                setGenericAttribute(attributes, next.getName(), next.getValue());
            }
        }
		
		/**
		 * Spreads an IFS image over up to three attribute sets: one for image and ram, one for the
		 * search path, and a virtual set for cpu, boot file, filter arguments and the remaining
		 * non-default settings. Traced sets are told apart by the attribute they hold; a set that
		 * is no longer needed is destroyed.
		 */
		@Override
		public EObject caseIFSImage(IFSImage object) {
			AttributeSet image = null, virtual = null, search = null;
			for (EObject next : Transforms.reverse(object)) {
			    // Every traced counterpart of an IFS image is expected to be an AttributeSet; the
			    // cast fails otherwise. A later match of the same kind overwrites an earlier one.
			    AttributeSet  attributeSet = (AttributeSet) next;
			    // May need to do something more intelligent if multiple
			    if (attributeSet.getAttribute("image") != null) {
			        image = attributeSet;
			    } else if (attributeSet.getAttribute("virtual") != null) {
			        virtual = attributeSet;
			    } else if (attributeSet.getAttribute("search") != null) {
			        search = attributeSet;
			    }
			}
			if (object.isSetImage() || object.isSetRam()) {
			    if (image == null) {
			        image = BuildFactory.eINSTANCE.createAttributeSet();
			        Transforms.traceTo(image, object);
			    }
			    // The image set is placed before the children are visited, so the children's
			    // entries follow it.
			    addEntry(image);
			    if (object.getImage() != null) {
			        getConverter(SystemPackage.Literals.IFS_IMAGE__IMAGE).applyTo(image, object.getImage());
			    }
			    if (object.getRam() != null) {
			        getConverter(SystemPackage.Literals.IFS_IMAGE__RAM).applyTo(image, object.getRam());
			    }
            } else if (image != null) {
                EcoreUtil2.destroy(image);
            }
			
			if (object.isSetSearch()) {
			    if (search == null) {
			        search = BuildFactory.eINSTANCE.createAttributeSet();
			        Transforms.traceTo(search, object);
			    }
	            addEntry(search);
	            // Search paths get their own set; for that reason the search feature is filtered
	            // out of the virtual set's settings below.
	            getConverter(SystemPackage.Literals.ATOM__SEARCH).applyTo(search, object.getSearch());
			} else if (search != null) {
			    EcoreUtil2.destroy(search);
			}
			
			// Children are visited after the image and search sets are placed but before the
			// virtual set, which is positioned explicitly.
			EObject result = defaultCase(object);

			if (object.isSetCpu() || object.isSetBootFileName() || object.isSetFilterArg()) {
			    if (virtual == null) {
			        // With no traced virtual set, the bootstrap file's own attribute set is
			        // preferred, so the virtual attributes sit on that file; failing that, a new
			        // set is created and, when a bootstrap file exists, owned by it.
			        com.alrarix.tools.ide.systembuilder.model.build.File bootstrap = null;
			        if (object.getBootstrap() != null) {
                        bootstrap = Transforms.reverseExpecting(object.getBootstrap(),
                                com.alrarix.tools.ide.systembuilder.model.build.File.class);
			            if (bootstrap != null) {
			                virtual = bootstrap.getOwnedAttributeSet();
			            }
			        }
			        if (virtual == null) {
			            virtual = BuildFactory.eINSTANCE.createAttributeSet();
			            if (bootstrap != null) {
			                bootstrap.setOwnedAttributeSet(virtual);
			            }
			        }
			        // Tracing makes the next run find this set among the image's counterparts by
			        // its virtual attribute.
			        Transforms.traceTo(virtual, object);
			    }
			    // The virtual set is inserted directly after the image set, or first when there is
			    // no image set. This happens only when the set has no container at all (not the
			    // bootstrap file's own set) and is not already an entry. The cursor then resumes
			    // just after it, so later entries follow the virtual set.
			    if (virtual.eContainer() == null && !targetModel.getEntry().contains(virtual)) {
			        int index = image != null ? targetModel.getEntry().indexOf(image)+1 : 0;
			        targetModel.getEntry().add(index, virtual);
			        entryIndex = index+1;
			    }
			    // Builds the virtual value as cpu key, optional comma and boot file, then
			    // space-separated filter args; cpu key K, boot file B and args [x, y] give K,B x
			    // y, which is then quoted.
			    StringBuilder buf = new StringBuilder();
			    buf.append(object.getCpu().key());
			    if (object.getBootFileName() != null) {
			        buf.append(",");
			        buf.append(object.getBootFileName());
			    }
                if (!object.getFilterArg().isEmpty()) {
                    buf.append(" ");
                    Joiner.on(" ").appendTo(buf, object.getFilterArg());
                }
			    setGenericAttribute(virtual, "virtual", StringUtil.quote(buf.toString()));
		        // Besides the virtual value, the set receives all non-default settings except
		        // search, plus the extra attributes.
		        applyAttributes(virtual, filterSettings(defaultsAnalyzer.nonDefaultSettings(object), SystemPackage.Literals.ATOM__SEARCH), object.getExtraAttribute());
			} else if (virtual != null) {
                EcoreUtil2.destroy(virtual);
			}
			return result;
		}
		
		/**
		 * Writes an image's attributes into one image set and, if a search path is set, a separate
		 * search set. Any traced set without a search attribute counts as the image set, and the
		 * image set is always added as an entry, even when empty. Children are not visited.
		 */
		@Override
		public EObject caseImage(Image object) {
            AttributeSet search = null, image = null;
		    for (EObject next : Transforms.reverse(object)) {
		        AttributeSet  attributeSet = (AttributeSet) next;
		        if (attributeSet.getAttribute("search") != null) {
		            search = attributeSet;
		        } else {
		            image = attributeSet;
		        }
		    }
            if (image == null) {
                image = BuildFactory.eINSTANCE.createAttributeSet();
                Transforms.traceTo(image, object);
            }
            addEntry(image);
            if (object.isSetSearch()) {
                if (search == null) {
                    search = BuildFactory.eINSTANCE.createAttributeSet();
                    Transforms.traceTo(search, object);
                }
                addEntry(search);
                getConverter(SystemPackage.Literals.ATOM__SEARCH).applyTo(search, object.getSearch());
            } else if (search != null) {
                EcoreUtil2.destroy(search);
            }
            // Search is excluded here because it was already written to its own set.
            applyAttributes(image, filterSettings(defaultsAnalyzer.nonDefaultSettings(object), SystemPackage.Literals.ATOM__SEARCH), object.getExtraAttribute());
			return targetModel;
		}

        /**
         * Returns a lazy view that skips settings of the given features; with no features given
         * the input is returned unchanged.
         */
        private Iterable<? extends Setting> filterSettings(Iterable<? extends Setting> settings, final EStructuralFeature... filter) {
            Iterable<? extends Setting> result;
            if (filter.length == 0) {
                result = settings;
            } else {
                // The exclusion set is captured by the predicate and consulted each time the view
                // is iterated.
                final Set<EStructuralFeature> exclude = Sets.newHashSet(filter);
                result = Iterables.filter(settings, new Predicate<Setting>() {
                    @Override
                    public boolean apply(Setting input) {
                        return !exclude.contains(input.getEStructuralFeature());
                    }
                });
            }
            return result;
        }
		
		@Override
		public EObject caseFile(com.alrarix.tools.ide.systembuilder.model.system.File object) {
		    com.alrarix.tools.ide.systembuilder.model.build.File result = Transforms.reverseExpecting(object,
		            com.alrarix.tools.ide.systembuilder.model.build.File.class);
			// The file is made inline when the source is marked inline or has an image; an inline
			// counterpart, such as an empty script, stays inline until a source path is given.
			if (object.isInline() || object.getImage() != null || (result instanceof InlineFile && object.getSourcePath() == null)) {
			    // An existing inline counterpart is reused; otherwise a new InlineFile is created
			    // and traced.
			    InlineFile file = EObjects.cast(result, InlineFile.class);
			    if (file == null) {
			        file = BuildFactory.eINSTANCE.createInlineFile();
                    Transforms.traceTo(file, object);
			    }
			    addEntry(file);
                result = file; // non-inline files can be morphed into inline files
			    
	            file.setTargetPath(object.getTargetPath());
			    // Without commands the file's contents are written braced; with commands a boot
			    // script is built instead.
			    if (object.getCommand().isEmpty()) {
		            file.setContents(StringUtil.brace(object.getContents()));
		        } else {
		            // The boot script is reused with its command list cleared, so the commands
		            // visited next rebuild it in source order.
		            bootScript = result.getBootScript();
		            if (bootScript == null) {
		                bootScript = BuildFactory.eINSTANCE.createBootScript();
		                result.setBootScript(bootScript);
		            } else {
		                bootScript.getCommand().clear();
		            }
		            try {
		                // Visiting the children reaches caseSimpleCommand, which appends each
		                // command to the bootScript field set just above.
		                defaultCase(object); 
		            } finally {
		                // Clearing bootScript here keeps it from being seen outside this file's
		                // children.
		                bootScript = null;
		            }
		        }
			} else {
		        HostFile file = EObjects.cast(result, HostFile.class);
		        if (file == null) {
		            if (result != null) {
		                EcoreUtil2.destroy(result); // the inline counterpart is replaced
		            }
		            file = BuildFactory.eINSTANCE.createHostFile();
		            Transforms.traceTo(file, object);
		        }
		        addEntry(file);
                result = file; // inline files can be morphed into non-inline files
		        // An unset target path is cleared explicitly so a value from an earlier run does
		        // not linger.
		        if (object.isSetTargetPath()) {
		            file.setTargetPath(object.getTargetPath());
		        } else {
		            file.setTargetPath(null);
		        }
		        file.setSourcePath(object.getSourcePath());
		    }
			
			// Finishes with the file's non-default settings and extras, written through
			// getAttributeSet to the file counterpart's attribute set.
			return caseAtom(object);
		}
		
        @Override
        public EObject caseSimpleCommand(SimpleCommand object) {
            Command result = Transforms.reverseExpecting(object, Command.class);
            if (result == null) {
                result = BuildFactory.eINSTANCE.createCommand();
                Transforms.traceTo(result, object);
            }
            bootScript.getCommand().add(result);
            handleAttributes(object, defaultsAnalyzer.nonDefaultSettings(object), object.getExtraModifier());
            if (object.getName() != null) {
                // A null name leaves any existing path untouched.
                result.setPath(Path.newTargetPath(object.getName()));
            }
            result.setBackground(object.isBackground());
            result.getArgument().clear();
            for (Argument arg : object.getArgument()) {
                result.getArgument().add(arg.getName());
            }
            return result;
        }
	}

	public ComponentToBuildModel() {
        initializeConverters();
    }

    @Override
    protected BuildModel transform(SystemModel sourceModel) {
        // A fresh switch per call means entryIndex and the other fields start clean for each
        // transform.
        return (BuildModel) new TransformSwitch().doSwitch(sourceModel);
    }
    
    @SuppressWarnings("unchecked")
    private void initializeConverters() {
        converters = Maps.newHashMap();
        
        converters.put(SystemPackage.Literals.ATOM__CODE, new EnumAttributeConverter("code"));
        converters.put(SystemPackage.Literals.ATOM__COMPRESSION, new EnumAttributeConverter("compress").withBoolean(CompressionKind.UCL8));
        converters.put(SystemPackage.Literals.ATOM__DATA, new EnumAttributeConverter("data"));
        converters.put(SystemPackage.Literals.ATOM__DIR_PERMISSIONS, new StringValueAttributeConverter("dperms"));
        converters.put(SystemPackage.Literals.ATOM__FILTER, new StringValueAttributeConverter("filter"));
        converters.put(SystemPackage.Literals.ATOM__FOLLOW_LINK, new BooleanAttributeConverter("followlink"));
        converters.put(SystemPackage.Literals.ATOM__GID, new IntegerValueAttributeConverter("gid", true));
        converters.put(SystemPackage.Literals.ATOM__OPTIONAL, new BooleanAttributeConverter("optional"));
        converters.put(SystemPackage.Literals.ATOM__PERMISSIONS, new StringValueAttributeConverter("perms"));
        converters.put(SystemPackage.Literals.ATOM__RAW, new BooleanAttributeConverter("raw"));
        converters.put(SystemPackage.Literals.ATOM__SCRIPT, new BooleanAttributeConverter("script"));
        converters.put(SystemPackage.Literals.ATOM__SEARCH, new PathListConverter("search"));
        converters.put(SystemPackage.Literals.ATOM__UID, new IntegerValueAttributeConverter("uid", true));
        
        converters.put(SystemPackage.Literals.DEFAULTS__AUTOLINK, new BooleanAttributeConverter("autolink"));
        converters.put(SystemPackage.Literals.DEFAULTS__BIGENDIAN, new BooleanAttributeConverter("bigendian"));
        converters.put(SystemPackage.Literals.DEFAULTS__CD, new StringValueAttributeConverter("cd"));
        converters.put(SystemPackage.Literals.DEFAULTS__KEEP_LINKED, new BooleanAttributeConverter("keeplinked"));
        converters.put(SystemPackage.Literals.DEFAULTS__LINKER, new StringValueAttributeConverter("linker"));
        converters.put(SystemPackage.Literals.DEFAULTS__PAGE_ALIGN, new BooleanAttributeConverter("page_align"));
        converters.put(SystemPackage.Literals.DEFAULTS__PREFIX, new StringValueAttributeConverter("prefix"));
        
        converters.put(SystemPackage.Literals.IFS_IMAGE__IMAGE, new StringValueAttributeConverter("image"));
        converters.put(SystemPackage.Literals.IFS_IMAGE__RAM, new StringValueAttributeConverter("ram"));
        
        converters.put(SystemPackage.Literals.EFS_IMAGE__BLOCK_SIZE, new StringValueAttributeConverter("block_size"));
        converters.put(SystemPackage.Literals.EFS_IMAGE__MAX_SIZE, new StringValueAttributeConverter("max_size"));
        converters.put(SystemPackage.Literals.EFS_IMAGE__MIN_SIZE, new StringValueAttributeConverter("min_size"));
        converters.put(SystemPackage.Literals.EFS_IMAGE__SPARE_BLOCKS, new IntegerValueAttributeConverter("spare_blocks", false));
        converters.put(SystemPackage.Literals.EFS_IMAGE__MOUNT_POINT, new StringValueAttributeConverter("mount"));
        
        converters.put(SystemPackage.Literals.ETFS_IMAGE__BLOCK_SIZE, new StringValueAttributeConverter("block_size"));
        converters.put(SystemPackage.Literals.ETFS_IMAGE__CLUSTER_SIZE, new StringValueAttributeConverter("cluster_size"));
        converters.put(SystemPackage.Literals.ETFS_IMAGE__BLOCKS, new IntegerValueAttributeConverter("num_blocks", false));
        
        converters.put(SystemPackage.Literals.FILE__TYPE, new EnumAttributeConverter("type"));
        
        converters.put(SystemPackage.Literals.PROC__MODULE, new StringListConverter("module"));
        
        converters.put(SystemPackage.Literals.SCRIPT_COMMAND__ARGV0, new StringValueAttributeConverter("argv0"));
        converters.put(SystemPackage.Literals.SCRIPT_COMMAND__CPU, new IntegerValueAttributeConverter("cpu", false));
        converters.put(SystemPackage.Literals.SCRIPT_COMMAND__EXTERNAL, new BooleanAttributeConverter("external"));
        converters.put(SystemPackage.Literals.SCRIPT_COMMAND__SESSION, new BooleanAttributeConverter("session"));
        converters.put(SystemPackage.Literals.SCRIPT_COMMAND__PRIORITY, new StringValueAttributeConverter("pri"));
    }
    
    /**
     * Never returns null: unmapped features get the ignoring DEFAULT converter.
     */
    IAttributeConverter getConverter(EStructuralFeature feature) {
        IAttributeConverter result = converters.get(feature);
        if (result == null) {
            result = IAttributeConverter.DEFAULT;
        }
        return result;
    }
    
    /**
     * Writes one value into an attribute set under the converter's own attribute name.
     */
    private static interface IAttributeConverter {
        IAttributeConverter DEFAULT = new IAttributeConverter() {
            @Override
            public void applyTo(AttributeSet attributeSet, Object value) {
                // ignore
            }
        };
        
        void applyTo(AttributeSet attributeSet, Object value);
    }
    
    /**
     * Shared update logic: createAttribute either modifies the existing attribute and returns it,
     * or returns a new one.
     */
    private static abstract class AbstractConverter implements IAttributeConverter {
        private final String attributeName;
        
        public AbstractConverter(String name) {
            this.attributeName = name;
        }
        
        protected String getAttributeName() {
            return attributeName;
        }
        
        @Override
        public void applyTo(AttributeSet attributeSet, Object value) {
            Attribute attr = attributeSet.getAttribute(getAttributeName());
            Attribute newAttr = createAttribute(attr, value);
            // When the same object comes back it was updated in place; otherwise the new attribute
            // replaces the old one at its position, or is appended when none existed.
            if (attr != newAttr) {
                if (attr != null) {
                    EcoreUtil.replace(attr, newAttr);
                } else {
                    attributeSet.getAttribute().add(newAttr);
                }
            }
        }
        
        protected abstract Attribute createAttribute(Attribute oldAttribute, Object value);
    }

    private static class BooleanAttributeConverter extends AbstractConverter {
        BooleanAttributeConverter(String name) {
            super(name);
        }

        @Override
        protected Attribute createAttribute(Attribute oldAttribute, Object value) {
            BooleanAttribute result;
            if (oldAttribute instanceof BooleanAttribute) {
                result = (BooleanAttribute)oldAttribute;
            } else {
                result = BuildFactory.eINSTANCE.createBooleanAttribute();
                result.setName(getAttributeName());
            }
            result.setIsSet(Boolean.TRUE.equals(value));
            return result;
        }
    }

    /**
     * Chooses among three forms for one attribute: a Boolean value sets or clears a plain flag; a
     * value equal to the default gives a plain set flag; any other value gives a set flag that
     * carries the value built by the delegate. Example for compress: UCL8 gives a bare set flag,
     * another compression kind gives a flag with its quoted literal.
     */
    private static class BooleanWithValueAttributeConverter extends AbstractConverter {
        private final AbstractValueAttributeConverter valueConverter;
        private final Object defaultValue;
        
        BooleanWithValueAttributeConverter(AbstractValueAttributeConverter delegate, Object defaultValue) {
            super(delegate.getAttributeName());
            this.valueConverter = delegate;
            this.defaultValue = defaultValue;
        }

        @Override
        protected Attribute createAttribute(Attribute oldAttribute, Object value) {
            BooleanAttribute result;
            if (value instanceof Boolean) {
                if (oldAttribute instanceof BooleanAttribute) {
                    result = (BooleanAttribute)oldAttribute;
                } else {
                    result = BuildFactory.eINSTANCE.createBooleanAttribute();
                    result.setName(getAttributeName());
                }
                result.setIsSet(((Boolean)value).booleanValue());
            } else {
                boolean isDefault = Objects.equal(value, defaultValue);
                if (isDefault) {
                    // A valued attribute is also a BooleanAttribute, so it is excluded here;
                    // otherwise returning to the default would keep its old value.
                    if (oldAttribute instanceof BooleanAttribute && !(oldAttribute instanceof BooleanWithValueAttribute)) {
                        result = (BooleanAttribute) oldAttribute;
                    } else {
                        result = BuildFactory.eINSTANCE.createBooleanAttribute();
                        result.setName(getAttributeName());
                    }
                } else {                
                    if (oldAttribute instanceof BooleanWithValueAttribute) {
                        result = (BooleanAttribute)oldAttribute;
                    } else {
                        result = BuildFactory.eINSTANCE.createBooleanWithValueAttribute();
                        result.setName(getAttributeName());
                    }
                    ((BooleanWithValueAttribute)result).setValue(valueConverter.createValue(value));
                }
                result.setIsSet(true);
            }
            return result;
        }
    }
    
    /**
     * Reuses an existing ValueAttribute but always installs a newly created value specification.
     */
    private static abstract class AbstractValueAttributeConverter extends AbstractConverter {
        AbstractValueAttributeConverter(String name) {
            super(name);
        }

        @Override
        protected Attribute createAttribute(Attribute oldAttribute, Object value) {
            ValueAttribute result;
            if (oldAttribute instanceof ValueAttribute) {
                result = (ValueAttribute)oldAttribute;
            } else {
                result = BuildFactory.eINSTANCE.createValueAttribute();
                result.setName(getAttributeName());
            }
            result.setValue(createValue(value));
            return result;
        }

        protected abstract ValueSpecification createValue(Object value);
        
        /**
         * Wraps this converter so values equal to defaultValue are written as a bare flag.
         */
        public IAttributeConverter withBoolean(Object defaultValue) {
            return new BooleanWithValueAttributeConverter(this, defaultValue);
        }
    }
    
    private static class StringValueAttributeConverter extends AbstractValueAttributeConverter {
        public StringValueAttributeConverter(String name) {
            super(name);
        }
        
        @Override
        protected ValueSpecification createValue(Object value) {
            String stringValue = toString(value);
            if ("*".equals(stringValue)) {
                return BuildFactory.eINSTANCE.createWildcardValue();
            }
            StringValue result = BuildFactory.eINSTANCE.createStringValue();
            result.setValue(StringUtil.quote(stringValue));
            return result;
        }
        
        /**
         * Hook for subclasses that turn other value types into text before quoting.
         */
        protected String toString(Object value) {
            return String.valueOf(value);
        }
    }
    
    private static class IntegerValueAttributeConverter extends AbstractValueAttributeConverter {
        private boolean includesWildcard;

        public IntegerValueAttributeConverter(String name, boolean includesWildcard) {
            super(name);
            this.includesWildcard = includesWildcard;
        }
        
        @Override
        protected ValueSpecification createValue(Object value) {
            int intValue = ((Integer)value).intValue();
            if (intValue < 0 && includesWildcard) {
                return BuildFactory.eINSTANCE.createWildcardValue();
            } else {
                IntegerValue result = BuildFactory.eINSTANCE.createIntegerValue();
                result.setValue(intValue);
                return result;
            }
        }
    }
    
    private static class LongValueAttributeConverter extends AbstractValueAttributeConverter {
        public LongValueAttributeConverter(String name) {
            super(name);
        }
        
        @Override
        protected ValueSpecification createValue(Object value) {
            LongValue result = BuildFactory.eINSTANCE.createLongValue();
            result.setValue(((Long)value).longValue());
            return result;
        }
    }

    private static class EnumAttributeConverter extends StringValueAttributeConverter {
        public EnumAttributeConverter(String name) {
            super(name);
        }
        
        @Override
        protected String toString(Object value) {
            return ((Enumerator)value).getLiteral();
        }
    }
    
    private static class StringListConverter extends StringValueAttributeConverter {
        public StringListConverter(String name) {
            super(name);
        }
        
        @Override
        protected String toString(Object value) {
            List<?> values = (List<?>)value;
            return Joiner.on(getDelimiter()).join(values);
        }
        
        protected String getDelimiter() {
            return ",";
        }
    }
    
    private static class PathListConverter extends StringListConverter {
        public PathListConverter(String name) {
            super(name);
        }

        @Override
        protected String getDelimiter() {
            return File.pathSeparator;
        }
    }
}
