/*
 * Reads the "qconnTarget" extension point once, indexing target factories by project nature and
 * recording each nature's optional parent nature. TargetReader fills a map that it shares with
 * Impl, and Impl answers every query from that map afterwards. Given a project's natures, Impl
 * picks the registered nature with the longest parent chain. It then hands the descriptor or
 * configuration to that nature's factory, so the most specific registration wins over the ones it
 * extends.
 */
package com.alrarix.tools.ide.target.qconn.internal.core;

import com.alrarix.tools.ide.target.qconn.core.IQconnTargetFactory;
import com.alrarix.tools.utils.RegistryReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;

public interface IQconnTargetExtensionRegistry {
	/**
	 * Created when the interface is first loaded; the constructor reads the extension registry at
	 * that point, so registrations added later are not seen.
	 */
	public static IQconnTargetExtensionRegistry INSTANCE = new Impl();
	/**
	 * Returns the given nature followed by each ancestor, nearest first; the nature and every
	 * parent in its chain must be registered.
	 */
	public Collection<String> getNatures(String deepestNature);
	public QconnTargetConfiguration createTargetConfiguration(Collection<String> natures, QconnTargetDescriptor desc, IProject project);
	public QconnTargetDescriptor createTargetDescriptor(Collection<String> natures, IProject project);
	/**
	 * Returns null when none of the natures is registered, including for an empty collection.
	 */
	public String getDeepestNature(Collection<String> natures);
	
  /**
   * Keeps the registered target factories keyed by nature, and orders natures by the length of
   * their parent chain.
   */
  class Impl implements IQconnTargetExtensionRegistry {
    private static final String EXT_PT = "qconnTarget";
    private static final String E_TARGET = "target";
    private static final String A_CLASS = "class";
    private static final String A_NATURE = "nature";
    private static final String A_PARENT_NATURE = "parentNature";

    /**
     * Each "target" element becomes one descriptor, stored in the map passed to the constructor.
     */
    private static class TargetReader extends RegistryReader {

      public class QconnTargetExtensionDescriptor extends ExtensionDescriptor<IQconnTargetFactory> {
        private String nature;
        private String parentNature;

        protected QconnTargetExtensionDescriptor(IConfigurationElement element, String attributeName, Class<IQconnTargetFactory> clazz, String nature, String parentNature) {
          super(element, attributeName, clazz);
          this.nature = nature;
          this.parentNature = parentNature;
        }
        
        public String getNature() {
          return nature;
        }

        public String getParentNature() {
          return parentNature;
        }
      }
      
      /**
       * Set while a target element is being added and cleared in finishedAdd, so it refers to the
       * element in progress.
       */
      private QconnTargetExtensionDescriptor currentDescriptor;
      private Map<String, QconnTargetExtensionDescriptor> descriptors;
      
      TargetReader(Map<String, QconnTargetExtensionDescriptor> descriptors) {
        super("com.alrarix.tools.ide.target.qconn.core", EXT_PT);
        this.descriptors = descriptors;
      }
      @Override
      protected boolean doAdd(IConfigurationElement config, String extensionID, String extensionName) {
        boolean result = false;
        if(E_TARGET.equals(config.getName())) {
          String nature = requireAttribute(config, A_NATURE);
          String parentNature = getAttribute(config, A_PARENT_NATURE, null);
          if(nature!=null) {
            currentDescriptor = new QconnTargetExtensionDescriptor(config, A_CLASS, IQconnTargetFactory.class, nature, parentNature);
            descriptors.put(nature, currentDescriptor);
            result = true;
          }
        }
        return result;
      }

      @Override
      protected void finishedAdd(IConfigurationElement config, String extensionID, String extensionName) {
        if(E_TARGET.equals(config.getName())) {
          currentDescriptor = null;
        }
      }

    }
      Map<String, Integer> natureDepth = new HashMap<>();
        Map<String, TargetReader.QconnTargetExtensionDescriptor> descriptors = new HashMap<>();
        private TargetReader reader = null;
        
        /**
         * Fills the descriptors map before any lookup can run; every query method relies on it
         * being complete.
         */
        private Impl() {
        	this.descriptors = new HashMap<String, TargetReader.QconnTargetExtensionDescriptor>();
            this.natureDepth = new HashMap<String, Integer>();
            // The reader writes into this same map, so after readRegistry returns the
            // registrations are visible to every lookup.
            this.reader = new TargetReader(this.descriptors);
            this.reader.readRegistry();
        }
        
        @Override
        public Collection<String> getNatures(String nature) {
          List<String> results = new ArrayList<String>();
          do {
            results.add(nature);
            nature = descriptors.get(nature).getParentNature();
          } while(nature!=null);
          return results;
        }

        @Override
        public String getDeepestNature(Collection<String> natures) {
          String result = null;
          for(String nature : natures) {
            if(this.descriptors.containsKey(nature)) {
              if(result==null) {
                result = nature;
              } else if(getDepth(nature) > getDepth(result)) {
                result = nature;
              }
            }
          }
          return result;
        }
        
        /**
         * Counts the nature itself, so a nature with no parent has depth 1 and its child has depth
         * 2. The result is recomputed from the chain whenever natureDepth has no entry.
         */
        private int getDepth(String nature) {
          Integer depth = natureDepth.get(nature);
          if(depth==null) {
            depth = 0;
            do {
              depth++;
              // Every parent in the chain must itself be registered for this lookup to continue.
              nature = descriptors.get(nature).getParentNature();
            } while(nature!=null);
          }
          return depth;
        }

        @Override
        public QconnTargetConfiguration createTargetConfiguration(Collection<String> natures, QconnTargetDescriptor desc, IProject project) {
          String nature = getDeepestNature(natures);
          return descriptors.get(nature).get().createConfiguration(desc, project);
        }

        @Override
        public QconnTargetDescriptor createTargetDescriptor(Collection<String> natures, IProject project) {
          String nature = getDeepestNature(natures);
          // A project with no target nature has no descriptor (QconnAdapterFactory checks for null).
          return nature == null ? null : descriptors.get(nature).get().createDescriptor(project);
        }
          
      }

  
}
