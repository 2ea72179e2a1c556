/*
 * Compiles the body of an OCLCondition into an OCL invariant query once, in init, and then checks
 * components against that query in evaluate. init gets an OCL helper from the context map,
 * creating and caching it on first use. It sets the condition's context classifier on the helper
 * and declares one variable for each loop of an enclosing Pattern, so the body can name loop
 * iterators. evaluate binds the caller's variables into the query, runs the check and then unbinds
 * them.
 */
package com.alrarix.tools.ide.systembuilder.core;

import com.alrarix.tools.ide.emf.util.EcoreUtil2;
import com.alrarix.tools.ide.systembuilder.internal.core.CorePlugin;
import com.alrarix.tools.ide.systembuilder.model.system.Condition;
import com.alrarix.tools.ide.systembuilder.model.system.OCLCondition;
import com.alrarix.tools.ide.systembuilder.model.system.Pattern;
import com.alrarix.tools.ide.systembuilder.model.system.Repetition;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.ocl.SystemModelEnvironmentFactory;
import com.alrarix.tools.utils.StringUtil;

import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.ocl.ParserException;
import org.eclipse.ocl.Query;
import org.eclipse.ocl.ecore.EcoreEnvironment;
import org.eclipse.ocl.ecore.EcoreFactory;
import org.eclipse.ocl.ecore.OCL;
import org.eclipse.ocl.ecore.Variable;
import org.eclipse.osgi.util.NLS;

class OCLConstraintAdapter extends ConstraintAdapter<OCLCondition>
{

	/**
	 * Stays null if parsing fails, and evaluate then returns false without running anything.
	 */
	private Query<EClassifier, EClass, EObject> query;

	@Override
	@SuppressWarnings("unchecked")
	void init( OCLCondition condition, Map<Object, Object> context )
	{
		OCL.Helper helper = getOCLHelper( context );
		// The context and the loop variables must be in the helper's environment before
		// createInvariant, because parsing resolves self and the iterator names at that point.
		helper.setContext( condition.getContext() );
		addVariables( (EcoreEnvironment) helper.getEnvironment(), condition );
		try
		{
			query =
					helper.getOCL().createQuery(
							helper.createInvariant( condition.getBody() ) );
		}
		catch( ParserException e )
		{
			// A parse error is logged, not thrown, so building the rest of the model continues.
			CorePlugin
					.error( "Malformed OCL constraint in component model.", e ); //$NON-NLS-1$
		}

	}

	@Override
	boolean evaluate( EObject component, IConstraintEvaluationContext ctx )
	{
		boolean result = false;
		if( query != null )
		{
			try
			{
				for( String next : ctx.getVariableNames() )
				{
					// self is skipped because check binds it to the component it is given.
					if( !"self".equals( next ) ) //$NON-NLS-1$
					{
						query.getEvaluationEnvironment().add( next,
								ctx.getVariableBinding( next ) );
					}
				}
				result = query.check( component );
			}
			catch( Exception e )
			{
				// Any failure while binding or evaluating is logged together with the condition
				// body, and the result stays false.
				String message =
						NLS
								.bind( "Evaluation of OCL condition failed:{0}{1}", StringUtil.NEWLINE, getCondition().getBody() ); //$NON-NLS-1$
				CorePlugin.error( message, e );
			}
			finally
			{
				// Bindings are removed even after a failure, so the next evaluation of this query
				// does not see stale values.
				for( String next : ctx.getVariableNames() )
				{
					if( !"self".equals( next ) ) //$NON-NLS-1$
					{
						query.getEvaluationEnvironment().remove( next );
					}
				}
			}
		}
		return result;
	}

	/**
	 * Add feature loop variables as variables in the OCL context.
	 */
	private void addVariables( EcoreEnvironment env, Condition condition )
	{
		Pattern< ? > pattern =
				(Pattern< ? >) EcoreUtil2.getAncestorOfType( condition, SystemPackage.Literals.PATTERN );
		// Walks outward through the patterns: each step searches from the current pattern's
		// container. For a condition in pattern B nested in pattern A, where both have loops, B's
		// iterator is declared first and then A's.
		while( pattern != null )
		{
			Repetition loop = pattern.getLoop();
			if( loop != null )
			{
				Variable var = EcoreFactory.eINSTANCE.createVariable();
				var.setName( loop.getIterator() );
				// The iterator takes the element type of the loop's target feature.
				var.setType( loop.getTargetFeature().getEType() );
				env.addElement( var.getName(), var, true );
			}
			pattern =
					(Pattern< ? >) EcoreUtil2.getAncestorOfType( pattern.eContainer(), SystemPackage.Literals.PATTERN );
		}
	}

	/**
	 * Obtain OCL helper, creating and caching it in the context if absent.
	 */
	private OCL.Helper getOCLHelper( Map<Object, Object> context )
	{
		// The helper is keyed by OCL.Helper.class, so every adapter initialised with the same
		// context map shares one OCL instance.
		OCL.Helper result = (OCL.Helper) context.get( OCL.Helper.class );
		if( result == null )
		{
			@SuppressWarnings("unchecked") OCL ocl =
					OCL.newInstance( new SystemModelEnvironmentFactory() );
			result = ocl.createOCLHelper();
			context.put( OCL.Helper.class, result );
		}
		return result;
	}
}
