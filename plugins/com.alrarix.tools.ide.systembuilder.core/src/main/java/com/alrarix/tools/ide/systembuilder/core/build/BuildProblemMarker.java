package com.alrarix.tools.ide.systembuilder.core.build;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.alrarix.tools.ide.emf.parser.ILocationInfo;
import com.alrarix.tools.ide.emf.parser.LocationInfo;
import com.alrarix.tools.ide.systembuilder.core.transforms.Transforms;
import com.alrarix.tools.ide.systembuilder.core.util.PathUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * <code>BuildProblemMarker</code> represents a problem encountered during a BSP build of
 * some sort presented as an Eclipse <code>IMarker</code>
 * object on a project artifact.
 */
public class BuildProblemMarker {
    /**
     * Holds only static helpers; no instances are created.
     */
    private BuildProblemMarker() {
        super();
    }

    /**
     * Marker type under which every build problem marker is created here.
     */
    public static final String TYPE = "com.alrarix.tools.ide.systembuilder.core.problem"; //$NON-NLS-1$

    /**
     * Marker attribute holding the URI fragment of the affected model element, read back by
     * getProblemElement.
     */
    public static final String ATTR_ELEMENT = "element"; //$NON-NLS-1$

    /**
     * Creates markers to display build problems in the workspace from an EMF <code>diagnostic</code>
     * produced by a build.
     * 
     * @param diagnostic
     *            the result of a build transform
     * @return the markers created in the workspace, or none if the diagnostic did not
     *         represent any problem (i.e., <code>OK</code> severity)
     * @throws CoreException
     *             on failure to create markers in the workspace
     * 
     * @see #createMarkers(Diagnostic, Map)
     * @see #createMarkers(Diagnostic, Function)
     */
    public static List<IMarker> createMarkers(Diagnostic diagnostic) throws CoreException {
        return createMarkers(diagnostic, PathUtil.getResourceToIFile());
    }

    /**
     * Creates markers to display build problems in the workspace from an EMF <code>diagnostic</code>
     * produced by a build.
     * 
     * @param diagnostic
     *            the result of a build transform
     * @return the markers created in the workspace, or none if the diagnostic did not
     *         represent any problem (i.e., <code>OK</code> severity)
     * @throws CoreException
     *             on failure to create markers in the workspace
     * 
     * @see #createMarkers(Diagnostic)
     * @see #createMarkers(Diagnostic, Function)
     */
    public static List<IMarker> createMarkers(Diagnostic diagnostic,
            Map<? super Resource, ? extends IFile> resourceToFile) throws CoreException {
        // Functions.forMap throws IllegalArgumentException for a key absent from the map, so every
        // resource that holds an element named in the diagnostic data must be a key.
        return createMarkers(diagnostic, Functions.forMap(resourceToFile));
    }

    /**
     * Creates markers to display build problems in the workspace from an EMF <code>diagnostic</code>
     * produced by a build.
     * 
     * @param diagnostic
     *            the result of a build transform
     * @return the markers created in the workspace, or none if the diagnostic did not
     *         represent any problem (i.e., <code>OK</code> severity)
     * @throws CoreException
     *             on failure to create markers in the workspace
     * 
     * @see #createMarkers(Diagnostic)
     * @see #createMarkers(Diagnostic, Map)
     */
    public static List<IMarker> createMarkers(Diagnostic diagnostic,
            Function<? super Resource, ? extends IFile> resourceToFile) throws CoreException {        
        List<IMarker> result;
        
        // An OK root short-circuits the whole tree, children included. The returned empty list is
        // immutable, so callers must not add to it.
        if (diagnostic.getSeverity() == Diagnostic.OK) {            
            result = Collections.emptyList();
        } else {
            result = Lists.newArrayList();
            
            createMarkers(result, diagnostic, resourceToFile);
        }
        
        return result;
    }
    
    /**
     * Walks the diagnostic tree depth first, appending markers to the list in visit order.
     */
    private static void createMarkers(List<IMarker> markers, Diagnostic diagnostic,
            Function<? super Resource, ? extends IFile> resourceToFile) throws CoreException {
        
        // Is this diagnostic a Build Problem?
        if (diagnostic.getSource() != null) {
            // Only EObject entries of the data become markers; any other data objects are ignored.
            Iterable<EObject> elements = Iterables.filter(diagnostic.getData(), EObject.class);
            // get the involved resources
            Multimap<Resource, EObject> fileElements = ArrayListMultimap.create();

            for (EObject next : elements) {
                // Elements are grouped by their containing resource, which may be null for an
                // element not in any resource.
                fileElements.put(next.eResource(), next);
            }

            Map<String, Object> attributes = Maps.newHashMap();

            // create a marker for each involved resource
            for (Map.Entry<Resource, EObject> next : fileElements.entries()) {
                // entries() gives one pair per element, so a file holding three affected elements
                // gets three markers with the same message.
                IFile file = resourceToFile.apply(next.getKey());
                // a process error may not involve a file that is from our workspace
                if (file != null) {
                    // The map is reused, so it must be cleared; otherwise an element without a
                    // range would inherit the previous element's line and character positions.
                    attributes.clear();
                    IMarker marker = file.createMarker(TYPE);
                    markers.add(marker);

                    // standard marker attributes
                    attributes.put(IMarker.SOURCE_ID, diagnostic.getSource());
                    attributes.put(IMarker.SEVERITY, toMarkerSeverity(diagnostic
                            .getSeverity()));
                    attributes.put(IMarker.MESSAGE, diagnostic.getMessage());

                    getProblemLocationInfo(attributes, next.getValue());
                    marker.setAttributes(attributes);
                }
            }
        }
        
        // add markers for sub-diagnostics, recursively
        if (!diagnostic.getChildren().isEmpty()) {
            // Children are visited even when this node has no source, so a grouping diagnostic
            // still yields markers for its descendants.
            for (Diagnostic child : diagnostic.getChildren()) {
                createMarkers(markers, child, resourceToFile);
            }
        }
    }

    /**
     * Marks a build problem <code>marker</code> as applying to a specific <code>element</code>
     * of the build model.
     * 
     * @param marker
     *            a build problem marker
     * @param element
     *            the model element affected by the subject build problem
     * @throws CoreException
     *             on failure to set the <code>marker</code> attribute
     * 
     * @see #getProblemElement(IMarker, ResourceSet)
     */
    public static void setProblemElement(IMarker marker, EObject element)
            throws CoreException {
        // A null element clears the attribute.
        if (element == null) {
            marker.setAttribute(ATTR_ELEMENT, (String)null);
        } else {
            // Only the fragment is stored; getProblemElement resolves it against the build model
            // of the marker's file.
            marker.setAttribute(ATTR_ELEMENT, EcoreUtil.getURI(element).fragment());
        }
    }

    /**
     * The line and character range are optional, but the element attribute is always set.
     */
    private static void getProblemLocationInfo(Map<String, Object> attributes, EObject element) {
        ILocationInfo.Range range = getRange(element);
        if (range != null) {
            attributes.put(IMarker.LINE_NUMBER, range.getLine());
            attributes.put(IMarker.CHAR_START, range.getStart());
            attributes.put(IMarker.CHAR_END, range.getEnd());
        }

        attributes.put(ATTR_ELEMENT, EcoreUtil.getURI(element).fragment());
    }
    
    /**
     * The first range found wins: the element itself, then its reverse transform path, then its
     * forward trace. Returns null if none has a range.
     */
    private static ILocationInfo.Range getRange(EObject element) {
        ILocationInfo.Range result = LocationInfo.getRange(element);
                
        // try the reversed paths
        if (result == null) {
            for (EObject next : Transforms.reverse(element)) {
                result = LocationInfo.getRange(next);
                if (result != null) {
                    break;
                }
            }
        }
        
        // maybe the start of a forward trace will get us somewhere
        if (result == null) {
            for (EObject next : Transforms.trace(element)) {
                result = LocationInfo.getRange(next);
                if (result != null) {
                    break;
                }
            }
        }
        
        return result;
    }

    /**
     * Obtains the model element affected by a build problem represented by a <code>marker</code>.
     * 
     * @param marker
     *            a build problem marker
     * @param context
     *            a resource set in which to resolve the element from the marker
     * @return the element affected by the <code>marker</code> problem
     * 
     * @see #setProblemElement(IMarker, EObject)
     */
    public static EObject getProblemElement(IMarker marker, ResourceSet context) {
        EObject result = null;
        
        // check if we have an affected element reference
        IResource res = marker.getResource();
        // Only markers on files can carry an element; markers on folders or projects give null.
        switch (res.getType()) {
            case IResource.FILE:
                String fragment = marker.getAttribute(ATTR_ELEMENT, (String)null);
                if (fragment != null) {
                    URI uri = PathUtil.getBuildModelURI((IFile)res);
                    // Loads the build model into the context on demand if it is not already there.
                    Resource resource = context.getResource(uri, true);
                    if (resource != null && resource.isLoaded()) {
                        // A fragment that no longer resolves gives null.
                        result = resource.getEObject(fragment);
                    }
                }
                break;
            default:
                // ignore
                break;
        }
        
        return result;
    }

    /**
     * OK and INFO map to info, WARNING to warning, and ERROR, CANCEL or any unknown value to
     * error.
     */
    private static int toMarkerSeverity(int diagnosticSeverity) {
        int result;
        
        switch (diagnosticSeverity) {
            case Diagnostic.OK:
            case Diagnostic.INFO:
                result = IMarker.SEVERITY_INFO;
                break;
            case Diagnostic.WARNING:
                result = IMarker.SEVERITY_WARNING;
                break;
            case Diagnostic.ERROR:
            case Diagnostic.CANCEL:
            default:
                result = IMarker.SEVERITY_ERROR;
                break;
        }
        
        return result;
    }
}
