package com.alrarix.tools.ide.systembuilder.core.build;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.emf.edit.DisposableResourceSet;
import com.alrarix.tools.ide.emf.util.Diagnostics;
import com.alrarix.tools.ide.emf.util.EcoreFunctions;
import com.alrarix.tools.ide.emf.util.EcoreUtil2;
import com.alrarix.tools.ide.systembuilder.core.SystemBuilderResourceSetFactory;
import com.alrarix.tools.ide.systembuilder.core.util.ImageProcessBuilder;
import com.alrarix.tools.ide.systembuilder.internal.core.CorePlugin;
import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.system.ImageProcess;
import com.alrarix.tools.ide.systembuilder.model.system.Mkxfs;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessStep;
import com.alrarix.tools.ide.systembuilder.model.system.SourceBuildFile;
import com.alrarix.tools.ide.systembuilder.model.system.SourceFile;
import com.alrarix.tools.ide.systembuilder.model.system.SystemFactory;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.system.util.DefaultAttributeAnalyzer;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.ImageKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.utils.NullOutputStream;
import com.alrarix.tools.utils.collect.Iterables2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileSystem;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.edit.provider.IDisposable;

/**
 * The image builder. Images are written to the "Images" directory below the
 * project location.
 */
public class BuildImages implements IDisposable
{
	private IProject project;

	private final Path projectLocation;

	private final Path outputDir;

	private final ImageProcess imageProcess;

	/**
	 * Problems parsed from mkxfs output build up here across every image built by this instance.
	 */
	private final Diagnostics problems = new Diagnostics();

	private boolean buildForced = false;

	/**
	 * Cleanup actions for the resource set or temporary resource created by the image constructor.
	 * dispose runs them.
	 */
	private List<IDisposable> toDispose = Lists.newArrayListWithExpectedSize( 1 );

	/**
	 * Builds an existing process. Nothing is created here, so dispose has nothing to do.
	 */
	public BuildImages( ImageProcess imageProcess, IProject project )
	{
		this.project = project;
		this.projectLocation = Path.newHostPath( project.getLocation() );
		this.outputDir =
				new Path( projectLocation, "Images" ); //$NON-NLS-1$
		this.imageProcess = imageProcess;
	}

	public BuildImages( Image image, IFile buildFile )
	{
		this( buildFile.getProject(), image, Path.newHostPath( buildFile
				.getLocation() ) );
	}

	/**
	 * Wraps a single image in a temporary, self-contained process.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public BuildImages( IProject project, final Image image, Path buildFile )
	{
		this.project = project;
		this.projectLocation = Path.newHostPath( project.getLocation() );
		this.outputDir =
				new Path( projectLocation, "Images" ); //$NON-NLS-1$

		// We'll need a resource set in order to create a self-contained process.
		ResourceSet resourceSet = EcoreUtil2.getResourceSet( image );
		// An image outside any resource set gets a new set, which this builder owns and disposes.
		if( resourceSet == null )
		{
			DisposableResourceSet drset =
					SystemBuilderResourceSetFactory.INSTANCE.createResourceSet();
			( (List) toDispose ).add( drset );
			resourceSet = drset;
		}
		// The identity hash keeps the temporary resource URI distinct per builder, for example
		// ".imageprocess-1234.xmi" under the project.
		@SuppressWarnings("static-access") URI uri =
				URI.createPlatformResourceURI(
						project.getFullPath()
								.append( ".imageprocess-" + System.identityHashCode( this ) + ".xmi" ) //$NON-NLS-1$ //$NON-NLS-2$
								.toString(), true );

		// First create a resource for the builder.
		final Resource res = resourceSet.createResource( uri );
		// Create the system model.
		SystemModel model = SystemFactory.eINSTANCE.createSystemModel();
		res.getContents().add( model );
		// Ensure we dispose of the resource.
		if( !toDispose.contains( resourceSet ) )
		{
			// A borrowed resource set is left in place, and only the temporary resource is
			// unloaded and removed. An owned set is disposed as a whole.
			toDispose.add( new IDisposable() {
				public void dispose()
				{
					res.unload();
					res.getResourceSet().getResources().remove( res );
				}
			} );
		}
		ImageProcess process =
				ImageProcessBuilder.onDefault().in( model ).simpleMkxfs( image,
						buildFile ).build();
		this.imageProcess = process;
	}

	/**
	 * Get the output file resulting from the mkxfs operation.
	 */
	private Path getOutputFilePath( final Mkxfs mkxfs )
	{
		// Uses the explicit output file if there is one. Otherwise it takes the build file path
		// with its extension replaced by the image kind literal; "x86.build" with kind literal
		// "ifs" gives "x86.ifs".
		SourceFile outputFile = mkxfs.getOutputFile();
		Path outputPath = outputFile == null ? null : outputFile.getPath();
		if( outputPath == null )
		{
			outputPath =
					mkxfs.getBuildFile().getPath().removeExtension().addExtension(
							mkxfs.getKind().getLiteral() );
		}
		// Only the last segment is kept, so every image lands directly in the Images directory,
		// and two steps with the same file name write the same file.
		return new Path( outputDir, outputPath.lastSegment() );
	}

	/**
	 * Checks if a build is required for this mkxfs step.
	 * 
	 * @param mkxfs
	 * @return <code>true</code> if building is required, <code>false</code>
	 *         otherwise.
	 */
	protected boolean isBuildNeeded( Mkxfs mkxfs )
	{
		// A forced build skips the existence and timestamp checks.
		if( buildForced )
		{
			return true;
		}
		else
		{
			// Obtain the output file specified in the process.
			File outputFile = getOutputFilePath( mkxfs ).toFile();
			if( !outputFile.exists() )
			{
				return true;
			}

			SourceBuildFile build = mkxfs.getBuildFile();
			IFileSystem fs = EFS.getLocalFileSystem();
			IFileInfo outputInfo = fs.fromLocalFile( outputFile ).fetchInfo();
			IFileInfo imageInfo =
					fs.getStore( build.resolvePath().toHostPath() ).fetchInfo();
			// Rebuilds only when the output is strictly older than the build file. Equal times
			// count as up to date, and only the build file's own time is compared.
			if( outputInfo.getLastModified() < imageInfo.getLastModified() )
			{
				return true;
			}
		}
		return false;
	}

	protected boolean buildImage( Mkxfs spec, OutputStream cos,
			IProgressMonitor progress ) throws CoreException
	{
		SourceBuildFile build = spec.getBuildFile();
		Image image = build.getResolvedImage();

		progress.setTaskName( "QNX System Builder - " + image.getName() + ": " ); //$NON-NLS-1$ //$NON-NLS-2$

		MkxfsTool mkxfs =
				new MkxfsTool( project, spec, DefaultAttributeAnalyzer.getInstance(
						imageProcess.getModel() ).getSearch( build ) );
		mkxfs.setOutputStream( cos );

		// Each image reports four units of work: here, after mkxfs runs or is skipped, on
		// completion, and after dispose.
		progress.worked( 1 );
		// Ensure the output directory exists.
		if( !outputDir.directoryExists() )
		{
			outputDir.toFile().mkdirs();
		}
		try
		{
			progress.subTask( "Checking if build is required." ); //$NON-NLS-1$
			if( isBuildNeeded( spec ) )
			{
				// cos may be null in this method, so each write to it is guarded.
				if( cos != null )
				{
					cos.write( ( "Building Image: " + image.getName() + '\n' )
							.getBytes() );
				}

				progress.subTask( "Invoking mkxfs." ); //$NON-NLS-1$
				// Ensure the new image goes to the top-level build
				// specified.

				mkxfs.setOutputDirectory( outputDir );
				InputStream stream = mkxfs.make();
				progress.worked( 1 );

				// Wrap the input stream in a parser that will scan each line to
				// generate problem markers.
				String line;
				ProblemParser pp =
						new ProblemParser( stream, image.getModel(), problems );
				// Reading every line drains the mkxfs output. ProblemParser records problems as a
				// side effect, and each line is echoed with a newline added if it lacks one.
				while( ( line = pp.readLine() ) != null )
				{
					if( cos != null )
					{
						cos.write( line.getBytes() );
						if( !line.endsWith( "\n" ) ) //$NON-NLS-1$
						{
							cos.write( "\n".getBytes() ); //$NON-NLS-1$
						}
					}
				}
			}
			else
			{
				progress.worked( 1 );
			}
			progress.worked( 1 );
			progress.subTask( "Complete." ); //$NON-NLS-1$
		}
		catch( FileNotFoundException e )
		{
			// This catch must precede the IOException catch, since FileNotFoundException is a
			// subclass of it.
			mkxfs.dispose();
			throw new CoreException( CorePlugin.error( "No such file.", e ) ); //$NON-NLS-1$
		}
		catch( IOException e )
		{
			mkxfs.dispose();
			throw new CoreException( CorePlugin.error( "I/O error in building image.", e ) ); //$NON-NLS-1$
		}
		mkxfs.dispose();
		progress.worked( 1 );
		return true;
	}

	/**
	 * Build the images, non-interactive build. Any errors are logged and
	 * recorded in the model. No interaction is allowed.
	 * 
	 * @param monitor
	 * 
	 * @return a success status flag
	 */
	public boolean build( IProgressMonitor monitor, boolean clearConsole )
	{
		// Delegates back to the private build method. The console is a NullOutputStream, so all
		// output is discarded.
		BuildOperation buildOp = new BuildOperation() {
			@Override
			protected IStatus doExecute( Args arguments, IProgressMonitor monitor )
					throws CoreException
			{
				return build( arguments, monitor );
			}
		};
		BuildOperation.Args args = buildOp.createArguments();
		args.setProject( project );
		args.setConsoleStream( new NullOutputStream() );

		IStatus result;
		try
		{
			result = buildOp.execute( args, monitor );
		}
		catch( CoreException e )
		{
			result = e.getStatus();
			CorePlugin.log( result );
		}
		// OK, INFO and WARNING count as success. ERROR and CANCEL count as failure.
		if( result.getSeverity() < IStatus.ERROR )
		{
			return true;
		}
		return false;
	}

	/**
	 * Build the images. Any errors are recorded in the model. Outputs are written
	 * to the console stream of the arguments.
	 * 
	 * @param args
	 * @param monitor
	 * @return The status of the operation.
	 */
	private IStatus build( BuildOperation.Args args, IProgressMonitor monitor )
	{
		IStatus result = Status.OK_STATUS;
		int nIFSs = 0;
		// Flattens the steps of all phases in order and keeps only the Mkxfs steps.
		@SuppressWarnings({ "unchecked", "rawtypes" }) Iterable<ProcessStep> steps =
				Iterables2.collect( imageProcess.getPhase(), EcoreFunctions
						.eGetMany( SystemPackage.Literals.PROCESS_PHASE__STEP ) );
		@SuppressWarnings({ "unchecked", "rawtypes" }) Iterable<Mkxfs> mkxfses =
				Iterables.filter( steps, Mkxfs.class );
		int count = Iterables.size( mkxfses );
		OutputStream cos = args.getConsoleStream();
		try
		{
			// Six units of work are allotted per image.
			monitor.beginTask( "Building System Builder Images", count * 6 ); //$NON-NLS-1$
			boolean first = true;
			for( Mkxfs mkxfs : mkxfses )
			{
				SourceBuildFile build = mkxfs.getBuildFile();
				// A CoreException on one image writes "Build Failed." and moves on to the next
				// image. The overall status takes the status of that exception.
				try
				{
					// Header lines are written only when more than one image is built, and the
					// separator only before the first.
					if( count > 1 )
					{
						if( first )
						{
							cos
									.write( "===========================================\n".getBytes() ); // $NON-NLS-1$
						}
						cos.write( ( "Image " + build.getName() //$NON-NLS-1$
								+ ": build started\n" ).getBytes() ); //$NON-NLS-1$
					}
					if( !buildImage( mkxfs, cos, monitor ) )
					{
						cos.write( "Build Failed.\n".getBytes() ); //$NON-NLS-1$
					}

					if( count > 1 )
					{
						cos.write( ( "Image " + build.getName() //$NON-NLS-1$
								+ ": build completed\n" ).getBytes() ); //$NON-NLS-1$
					}
					if( mkxfs.getKind() == ImageKind.IFS )
					{
						nIFSs += 1;
					}
				}
				catch( CoreException e )
				{
					// Whoops - full-fail.
					result = e.getStatus();
					cos.write( "Build Failed.\n".getBytes() ); //$NON-NLS-1$
				}
				first = false;
			}
		}
		catch( IOException e )
		{
			// A console write failure stops the remaining images and returns an error status.
			try
			{
				cos.write( "Build Failed.\n".getBytes() ); //$NON-NLS-1$
			}
			catch( IOException ex )
			{
				ex.printStackTrace();
			}
			result = CorePlugin.error( "I/O exception in image build operation.", e ); //$NON-NLS-1$
		}

		return result;
	}

	public Diagnostic getProblems()
	{
		return problems.get();
	}

	public boolean isBuildForced()
	{
		return buildForced;
	}

	public void setBuildForced( boolean b )
	{
		this.buildForced = b;
	}

	public void dispose()
	{
		for( IDisposable next : toDispose )
		{
			next.dispose();
		}
	}

}
