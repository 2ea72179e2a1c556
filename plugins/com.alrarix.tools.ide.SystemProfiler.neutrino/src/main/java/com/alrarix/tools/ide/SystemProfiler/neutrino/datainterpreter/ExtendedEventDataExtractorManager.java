package com.alrarix.tools.ide.SystemProfiler.neutrino.datainterpreter;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.StringFormatDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.builtin.PropertiesEventDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.neutrino.NeutrinoPlugin;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Provides data interpreters by event ids and classes
 * 
 * A valid definition file must be provided for extended data intepretation
 */
public interface ExtendedEventDataExtractorManager
{

    /**
     * Returns data extractors for the given event
     * 
     * @param event the event in question
     * @return list of extractors
     */
    public abstract List<IDataExtractor> getExtractors( TraceEvent event );

    /**
     * Updates all non-trace specific extractors with information from the given file.
     * 
     * @param path
     */
    public abstract void updateExtractors( String path );

    /**
     * Creates a unique copy of a given extendedEventDataExtractor manager based on a new definition file.
     * 
     * @param path the new definition file
     * @return a new ExtendedEventDataExtractorManager
     */
    public abstract ExtendedEventDataExtractorManager getUniqueExtendedEventDataExtractorManager( String path );

    /**
     * Returns the combined class and event ids of all events that have extractors.
     * 
     * @return list of ids, class in the upper 16 bits and event in the lower 16
     */
    public abstract List<Integer> getExtendedEventIDs( );

    /**
     * Actual implementation singleton, manager definition file uses the user event map found in the
     * com.alrarix.tools.ide.SP.usereventmappings.value preference, each trace file may have an overriding definition specified in
     * its persistent properties
     */
    public final static ExtendedEventDataExtractorManager INSTANCE = new GlobalImpl( );

    /**
     * Shared instance, handed out only for class 6 events that have no other extractor.
     */
    public final static IDataExtractor DEFAULT_USER_EVENT_EXTRACTOR = new UserEventFormatDataExtractor( );

    /***
     * Global instance for extractor managers
     */
    static class GlobalImpl extends SingleDefinitionImpl
    {

        // maintain a map of any trace specific extractor managers
        // keys are weakly connected so managers will not incorrectly persist after the traces are removed
        private Map<ITraceEventProvider, ExtendedEventDataExtractorManager> perTraceExtractorManagers;

        /**
         * The default update is performed using the value in the preference store
         */
        private GlobalImpl( )
        {
            // Passing null skips file parsing but still registers the workspace listener, which
            // reparses edits once updateExtractors below sets definitionFile.
            super( null );
            // Runs while this interface is statically initialised, so the Neutrino plugin must
            // already be active. An unset preference yields an empty string, which
            // updateExtractors ignores, leaving the global map empty.
            String newDef = NeutrinoPlugin.getDefault( ).getPreferenceStore( ).getString( "com.alrarix.tools.ide.SP.usereventmappings.value" );
            if ( newDef != null )
            {
                updateExtractors( newDef );
            }
            // Created after updateExtractors, which never reads it.
            perTraceExtractorManagers = new WeakHashMap<ITraceEventProvider, ExtendedEventDataExtractorManager>( );

        }

        @Override
        public List<IDataExtractor> getExtractors( TraceEvent event )
        {
            if ( ( event == null ) || ( event.getEventProvider( ) == null ) )
            {
                return Collections.emptyList( );
            }

            List<IDataExtractor> extractors = new ArrayList<IDataExtractor>( );
            ITraceEventProvider key = event.getEventProvider( );
            // A stored null means the trace was already checked and has no override. containsKey
            // tells that apart from an unchecked trace, so the property is read once per live
            // provider.
            ExtendedEventDataExtractorManager perTraceExtractorManager = perTraceExtractorManagers.get( key );
            // if there is no manager for the specified trace, see if there is a trace specific property
            if ( ( perTraceExtractorManager == null ) && !perTraceExtractorManagers.containsKey( key ) )
            {
                try
                {
                    // The trace file's persistent property holds a workspace-relative path to an
                    // override definition.
                    String traceSpecificDef = key.getTraceFile( ).getPersistentProperty( UserEventUtil.QN_INPUT_VALUE );
                    if ( traceSpecificDef != null && traceSpecificDef.length() > 0 && ResourcesPlugin.getWorkspace( ).getRoot( ).exists( new Path( traceSpecificDef ) ) )
                    {
                        IFile eventFile = ResourcesPlugin.getWorkspace( ).getRoot( ).getFile( new Path( traceSpecificDef ) );
                        if ( eventFile != null )
                        {
                            // Built from the filesystem location. This manager's extractors take
                            // precedence over the globals for every event it maps.
                            perTraceExtractorManager = new SingleDefinitionImpl( eventFile.getLocation( ).toOSString( ) );
                        }
                    }
                }
                catch ( CoreException e )
                {
                    // The put below still runs and caches null, so a failed lookup is not retried
                    // for this trace.
                    SystemProfilerCorePlugin.log( e );
                }
                perTraceExtractorManagers.put( key, perTraceExtractorManager );
            }

            if ( perTraceExtractorManager != null )
            {
                extractors.addAll( perTraceExtractorManager.getExtractors( event ) );
            }

            // if there are no trace specific extractors, use global extractors, if any are present
            if ( extractors.isEmpty( ) )
            {
                // Fallback is per event. A trace override that maps other events but not this one
                // still gets the global extractors here.
                List<IDataExtractor> extractors2 = eventExtractors.get( combineIds( event.getClassId( ), event.getEventId( ) ) );
                if ( extractors2 != null )
                {
                    extractors.addAll( extractors2 );
                }
            }

            // add the default user event extractor only if there are no other extractors registerd for user events (class 6) at all
            if ( extractors.isEmpty( ) && ( event.getClassId( ) == 6 ) )
            {
                // Reached only when neither the override nor the global map has anything for this
                // event.
                extractors.add( DEFAULT_USER_EVENT_EXTRACTOR );
            }

            // A fresh list on every call, so callers may change it without touching the stored
            // mappings.
            return extractors;
        }
    }

    /***
     * Extended Event Data Extractor that reads a definition file for supporting map instances
     */
    static class SingleDefinitionImpl implements ExtendedEventDataExtractorManager
    {

        /**
         * Class that listens for and handles changes to the definition file used by a given extractor manager
         */
        private class DefinitionChangeVisitor implements IResourceDeltaVisitor
        {

            /**
             * Walks the workspace delta and reparses only when this exact resource has changed.
             */
            public boolean visit( IResourceDelta delta ) throws CoreException
            {
                // Returning false stops descent, so added or removed subtrees are not searched.
                // The file is reached only through CHANGED parents.
                if ( delta.getKind( ) != IResourceDelta.CHANGED )
                {
                    // we only care about change events
                    return false;
                }

                // Other changed resources return true so the walk continues into their children
                // toward the file.
                if ( !delta.getResource( ).equals( definitionFile ) )
                {
                    // we only care about changes to the actual file
                    return true;
                }

                try
                {
                    // Reads from the raw filesystem location. parseDocument clears the map first,
                    // so a failed reparse leaves it empty or partly filled.
                    InputStream in = new FileInputStream( definitionFile.getRawLocation( ).toOSString( ) );
                    try
                    {
                        parseDocument( in );
                    }
                    finally
                    {
                        in.close( );
                    }
                }
                catch ( Exception e )
                {
                    SystemProfilerCorePlugin.log( e );
                }
                return false;
            }
        }

        /**
         * Maps combineIds(class, event) to extractors in document order. Each parseDocument call
         * replaces it wholesale.
         */
        protected Map<Integer, List<IDataExtractor>> eventExtractors;

        /**
         * Set only by updateExtractors, so a manager built from a filename alone keeps this null.
         */
        protected IFile definitionFile;

        /***
         * Returns a new event data extractor manager instance based on the given information, only uses definition file
         * 
         * @param filename path of definition file
         * @return an event extractor based on the definition file
         */
        public ExtendedEventDataExtractorManager getUniqueExtendedEventDataExtractorManager( String filename )
        {
            // Takes a filesystem path, unlike updateExtractors, which takes a workspace-relative
            // one.
            return new SingleDefinitionImpl( filename );
        }

        public List<Integer> getExtendedEventIDs( )
        {
            return new ArrayList<Integer>( eventExtractors.keySet( ) );
        }

        /***
         * Constructor that handles parsing of FileInputStream
         * 
         * @param filename file to be read
         */
        SingleDefinitionImpl( String filename )
        {
            // If the initial parse throws, control jumps past listener registration, so that
            // manager never reparses on edits.
            try
            {
                // Created before parsing, so getExtractors has a map even when the file is missing
                // or unreadable.
                eventExtractors = new HashMap<Integer, List<IDataExtractor>>( );
                if ( filename != null )
                {
                    InputStream in = new FileInputStream( filename );
                    try
                    {
                        parseDocument( in );
                    }
                    finally
                    {
                        in.close( );
                    }
                }

                // Registered even when filename is null (for changes only: they carry a delta). GlobalImpl depends on this to pick up
                // edits to its preference file.
                ResourcesPlugin.getWorkspace( ).addResourceChangeListener( new IResourceChangeListener( )
                {

                    public void resourceChanged( IResourceChangeEvent event )
                    {
                        try
                        {
                            event.getDelta( ).accept( new DefinitionChangeVisitor( ) );
                        }
                        catch ( CoreException e )
                        {
                            SystemProfilerCorePlugin.log( e );
                        }
                    }

                }, IResourceChangeEvent.POST_CHANGE );
            }
            catch ( Exception e )
            {
                SystemProfilerCorePlugin.log( e );
            }
        }

        /**
         * Returns the stored list itself, so a caller that changes it changes this manager's
         * mapping.
         */
        public List<IDataExtractor> getExtractors( TraceEvent event )
        {
            List<IDataExtractor> extractors2 = eventExtractors.get( combineIds( event.getClassId( ), event.getEventId( ) ) );
            return extractors2 == null ? Collections.<IDataExtractor> emptyList( ) : extractors2;
        }

        /**
         * An empty path or a missing file leaves the current mapping and definitionFile unchanged.
         */
        public void updateExtractors( String filePath )
        {
            if ( filePath == null || filePath.length( ) == 0 )
            {
                return;
            }
            if ( !ResourcesPlugin.getWorkspace( ).getRoot( ).exists( new Path( filePath ) ) )
            {
                return;
                // file does not exist
            }
            else
            {
                // Set before parsing, so later edits trigger a reparse even if this parse fails.
                definitionFile = ResourcesPlugin.getWorkspace( ).getRoot( ).getFile( new Path( filePath ) );
                if ( definitionFile != null )
                {
                    try
                    {
                        // Reads through the workspace. If getContents throws, parseDocument is
                        // never entered and the previous mapping stays.
                        InputStream in = definitionFile.getContents( );
                        try
                        {
                            parseDocument( in );
                        }
                        finally
                        {
                            in.close( );
                        }
                    }
                    catch ( Exception e )
                    {
                        SystemProfilerCorePlugin.log( e );
                    }
                }
            }
        }

        /**
         * Parses the given input stream into the class's data interpreters
         * 
         * @param istream file input stream handle that is open for reading
         * 
         * @throws Exception anything related to IO/XML issues
         */
        void parseDocument( InputStream istream ) throws Exception
        {
            // Each parse replaces all mappings from both datakey and eventclass entries. A parse
            // error after this point leaves the map empty or partial.
            eventExtractors.clear( );

            // parse the document using standard interfaces and grab the datakey root nodes
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance( );
            // external entities and DTDs are not resolved
            factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            // setFeature throws for a feature the parser does not recognise, which aborts the
            // parse with the map already cleared.
            factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
            DocumentBuilder builder = factory.newDocumentBuilder( );
            Document document = builder.parse( istream );

            // Matches datakey elements at any depth, in document order.
            NodeList datakeyNodes = document.getElementsByTagName( "datakey" );
            for ( int i = 0; i < datakeyNodes.getLength( ); ++i )
            {
                Element item = (Element) datakeyNodes.item( i );
                NamedNodeMap attributes = item.getAttributes( );
                if ( attributes != null )
                {
                    // A datakey without a format attribute is skipped.
                    Node nameAttribute = attributes.getNamedItem( "format" );
                    if ( nameAttribute == null )
                    {
                        continue;
                    }

                    String playerFormatString = nameAttribute.getNodeValue( );
                    String playerOffsetString;

                    // default value for offset
                    int playerOffset = -1;
                    Node offsetAttribute = attributes.getNamedItem( "offset" );
                    if ( offsetAttribute != null )
                    {
                        playerOffsetString = offsetAttribute.getNodeValue( );
                        // Integer.decode accepts decimal, 0x or # hex, and leading-zero octal, so
                        // "010" is 8. A malformed number throws out of parseDocument and ends the
                        // whole parse.
                        playerOffset = Integer.decode( playerOffsetString );
                    }

                    // default wide offset is the same as offset
                    Node wideOffsetAttribute = attributes.getNamedItem( "wide_offset" );
                    // Example: offset="0x10" and no wide_offset gives 16 for both. With neither
                    // attribute, both are -1.
                    int playerWideOffset = wideOffsetAttribute == null ? playerOffset : Integer.decode( wideOffsetAttribute.getNodeValue( ) );

                    ExtendedEventDataExtractor dataExtractor = null;
                    try
                    {
                        dataExtractor = new ExtendedEventDataExtractor( playerFormatString, playerOffset, playerWideOffset );
                    }
                    catch ( Exception e )
                    {
                        // Only this datakey is dropped; later ones still parse.
                        SystemProfilerCorePlugin.log( e );
                        // if an exception was thrown, the format string was probably incorrect
                        continue;
                    }

                    if ( dataExtractor != null )
                    {
                        // store all associated event ids
                        NodeList eventList = item.getElementsByTagName( "event" );
                        // One extractor instance is registered under every listed event.
                        // Conditions and enums added below therefore apply to all of them, even
                        // though it is already in the map.
                        for ( int j = 0; j < eventList.getLength( ); ++j )
                        {
                            Node eventNode = eventList.item( j );
                            NamedNodeMap eventAttributes = eventNode.getAttributes( );
                            if ( eventAttributes != null )
                            {
                                Node classIdAttribute = eventAttributes.getNamedItem( "class" );
                                if ( classIdAttribute == null )
                                {
                                    continue;
                                }
                                int classInt = Integer.decode( classIdAttribute.getNodeValue( ) );
                                Node idAttribute = eventAttributes.getNamedItem( "id" );
                                if ( idAttribute == null )
                                {
                                    continue;
                                }

                                // Example: class 6, id 0x12 gives key 0x60012.
                                int id = combineIds( classInt, Integer.decode( idAttribute.getNodeValue( ) ) );
                                List<IDataExtractor> idExtractors = eventExtractors.get( id );
                                if ( idExtractors == null )
                                {
                                    idExtractors = new ArrayList<IDataExtractor>( );
                                    eventExtractors.put( id, idExtractors );
                                }
                                // Several datakeys naming the same event all apply, in document
                                // order.
                                idExtractors.add( dataExtractor );
                            }
                        }

                        // parse any structure conditionals
                        NodeList conditionalList = item.getElementsByTagName( "condition" );
                        for ( int j = 0; j < conditionalList.getLength( ); ++j )
                        {
                            Node condNode = conditionalList.item( j );
                            NamedNodeMap condAttributes = condNode.getAttributes( );
                            if ( condAttributes != null )
                            {
                                Node keyAttribute = condAttributes.getNamedItem( "key" );
                                if ( keyAttribute == null )
                                {
                                    continue;
                                }
                                String key = keyAttribute.getNodeValue( );

                                Node valAttribute = condAttributes.getNamedItem( "value" );
                                if ( valAttribute == null )
                                {
                                    continue;
                                }
                                String val = valAttribute.getNodeValue( );
                                Object valObject = val;
                                try
                                {
                                    // Decimal is tried first, then 0x hex: "0x1F" becomes 31L.
                                    // "0X1F", "#1F" or hex beyond Long.MAX_VALUE stay strings.
                                    // Unlike Integer.decode above, "010" here is 10.
                                    valObject = Long.parseLong( val );
                                }
                                catch ( NumberFormatException e )
                                {
                                    if ( val.startsWith( "0x" ) )
                                    {
                                        try
                                        {
                                            valObject = Long.parseLong( val.substring( 2 ), 16 );
                                        }
                                        catch ( NumberFormatException e1 )
                                        {
                                            // keep the string value
                                        }
                                    }
                                }

                                dataExtractor.addCondition( key, valObject );
                            }
                        }

                        // parse any enum values for the data
                        NodeList enumList = item.getElementsByTagName( "enum" );
                        for ( int j = 0; j < enumList.getLength( ); ++j )
                        {
                            Node enumNode = enumList.item( j );
                            NamedNodeMap enumAttributes = enumNode.getAttributes( );
                            if ( enumAttributes != null )
                            {
                                Node nameNode = enumAttributes.getNamedItem( "name" );
                                // The name may be absent and is passed as null. Both value and
                                // string are required.
                                String name = nameNode == null ? null : nameNode.getNodeValue( );
                                Node valNode = enumAttributes.getNamedItem( "value" );
                                if ( valNode == null )
                                {
                                    continue;
                                }
                                String val = valNode.getNodeValue( );
                                Object valObject = val;
                                try
                                {
                                    // Same conversion as for condition values.
                                    valObject = Long.parseLong( val );
                                }
                                catch ( NumberFormatException e )
                                {
                                    if ( val.startsWith( "0x" ) )
                                    {
                                        try
                                        {
                                            valObject = Long.parseLong( val.substring( 2 ), 16 );
                                        }
                                        catch ( NumberFormatException e1 )
                                        {
                                            // keep the string value
                                        }
                                    }
                                }

                                Node stringVal = enumAttributes.getNamedItem( "string" );
                                if ( stringVal == null )
                                {
                                    continue;
                                }

                                dataExtractor.addEnum( name, valObject, stringVal.getNodeValue( ) );
                            }
                        }
                    }
                }
            }

            // parse known user event mappings
            NodeList eventClassNodes = document.getElementsByTagName( "eventclass" );
            for ( int i = 0; i < eventClassNodes.getLength( ); ++i )
            {
                Node eventClassNode = eventClassNodes.item( i );

                // grab the event class id
                NamedNodeMap attributes = eventClassNode.getAttributes( );
                if ( attributes == null )
                {
                    continue;
                }
                // Decoded with Integer.decode, like datakey offsets.
                int eventClassId = Integer.decode( attributes.getNamedItem( "id" ).getNodeValue( ) );

                // grab all of the event id entries
                NodeList eventNodeList = eventClassNode.getChildNodes( );
                // Only direct children are read, unlike datakey events. Text nodes between
                // elements have no attributes and are skipped below.
                for ( int j = 0; j < eventNodeList.getLength( ); ++j )
                {
                    Node eventNode = eventNodeList.item( j );

                    // grab the event id
                    attributes = eventNode.getAttributes( );
                    if ( attributes == null )
                    {
                        continue;
                    }
                    Node eventIdNode = attributes.getNamedItem( "id" );
                    if ( eventIdNode == null )
                    {
                        continue;
                    }
                    int eventId = Integer.decode( eventIdNode.getNodeValue( ) );

                    // grab the format string
                    Node formatNode = attributes.getNamedItem( "sformat" );
                    if ( formatNode == null )
                    {
                        continue;
                    }
                    String formatString = formatNode.getNodeValue( );
                    try
                    {
                        StringFormatDataExtractor streamFormatter = null;
                        // New-style strings are used as they are. Old-style strings are converted
                        // and element 1 is used; a null result or one with fewer than two entries
                        // maps nothing for this event.
                        if ( PropertiesEventDataExtractor.isNewFormatStyleString( formatString ) )
                        {
                            streamFormatter = new StringFormatDataExtractor( formatString );
                        }
                        else
                        {
                            String[] formatArray = PropertiesEventDataExtractor.convertOriginalFormatToFormattedString( formatString );
                            if ( ( formatArray != null ) && ( formatArray.length > 1 ) )
                            {
                                streamFormatter = new StringFormatDataExtractor( formatArray[1] );
                            }
                        }

                        if ( streamFormatter != null )
                        {
                            // storing associated event id & class ids
                            int id = combineIds( eventClassId, eventId );
                            List<IDataExtractor> idExtractors = eventExtractors.get( id );
                            if ( idExtractors == null )
                            {
                                idExtractors = new ArrayList<IDataExtractor>( );
                                eventExtractors.put( id, idExtractors );
                            }
                            // Appended after any datakey extractors for the same event, since
                            // datakeys are parsed first.
                            idExtractors.add( streamFormatter );
                        }
                    }
                    catch ( Exception e )
                    {
                        // Only this event is dropped; the rest of the class still parses.
                        SystemProfilerCorePlugin.log( "Bad user event string format: " + formatString );
                    }
                }
            }

        }

        // combines the class id and the event id together
        int combineIds( int classId, int eventId )
        {
            // Class goes in the upper 16 bits and event id in the lower: class 6, event 3 gives
            // 0x60003 (393219). Event ids must stay within 0..0xFFFF or keys collide, e.g. class 0
            // event 0x10000 equals class 1 event 0.
            return eventId | ( classId << ( Integer.SIZE / 2 ) );
        }
    }
}
