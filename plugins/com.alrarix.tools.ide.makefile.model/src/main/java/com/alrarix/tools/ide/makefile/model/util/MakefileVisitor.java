package com.alrarix.tools.ide.makefile.model.util;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.makefile.model.CommandLine;
import com.alrarix.tools.ide.makefile.model.CompositeString;
import com.alrarix.tools.ide.makefile.model.FunctionCall;
import com.alrarix.tools.ide.makefile.model.MacroDef;
import com.alrarix.tools.ide.makefile.model.MakefileModel;
import com.alrarix.tools.ide.makefile.model.Rule;
import com.alrarix.tools.ide.makefile.model.ShellScript;
import com.alrarix.tools.ide.makefile.model.VariableCall;
import com.alrarix.tools.ide.makefile.model.VariableDef;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * A utility to visit the makefile model objects and reduce each subtree to a result. Each {@code caseXXX} method
 * transforms the children of the object with this visitor and passes their results to a matching {@code handleXXX}
 * method, which by default returns {@link #result}. You typically override a {@code handleXXX} method for each object
 * type you want to {@linkplain MakefileVisitor#handleRule(com.alrarix.tools.ide.makefile.model.Rule, List) handle}.
 *
 * @param <T> the type of the results the visitor returns
 */
public class MakefileVisitor<T> extends MakefileSwitch<T> implements Function<EObject, T> {

    /**
     * The result returned by the visitor. 
     */
    protected T result;
    
    /**
     * Creates a new makefile visitor with a {@code null} default result.
     */
    public MakefileVisitor() {
        this(null);
    }
    
    /**
     * Creates a new makefile visitor with the given default result.
     * 
     * @param initialResult	the initial result of the visitor
     */
    public MakefileVisitor(T initialResult) {
        // With a null result every default handler returns null, and doSwitch then falls through
        // to supertype cases: a VariableCall is re-visited as a CompositeString over its parts,
        // then as a StringPart, before defaultCase.
        result = initialResult;
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * Passes through to the class switching implementation; a {@code null} object yields {@code null}.
     * </p>
     */
    @Override
    public T apply(EObject from) {
        // Also the Function behind every Lists.transform here, so a null child, such as an unset
        // value or name, yields null instead of reaching doSwitch, which would throw on it.
        return from == null ? null : doSwitch(from);
    }

    /**
     * The default case simply returns the current {@link #result}.
     */
    @Override
    public T defaultCase(EObject object) {
        // Last step of every doSwitch chain, reached whenever the specific cases all return null.
        return result;
    }
    
    /**
     * Transforms the definitions and scripts, then delegates to 
     * {@link #handleMakefileModel(MakefileModel, List, List) handleMakefileModel(makefile, definitionResults, scriptResults)}.
     * 
     * @param  object			the makefile model
     * @return					the result of the handler
     * @see MakefileModel#getDefinition()
     * @see MakefileModel#getScript() 
     * @see #handleMakefileModel(MakefileModel, List, List) handleMakefileModel(makefile, definitionResults, scriptResults)
     */
    @Override
    public T caseMakefileModel(MakefileModel object) {
         // Lists.transform gives lazy views: each child is visited only when the handler reads its
         // element, and again on every read. The default handlers never read them, so children
         // stay unvisited; copy a list before reading it twice.
         return handleMakefileModel(object, 
                 Lists.transform(object.getDefinition(), this),
                 Lists.transform(object.getScript(), this));
    }
    
    /**
     * The default reduction for makefiles does nothing and returns {@link #result}.
     * 
     * @param  makefile			the makefile model
     * @param definitionResults	the definition results
     * @param scriptResults		the script results
     * @return					{@link #result}
     * @see #caseMakefileModel(MakefileModel)
     */
    protected T handleMakefileModel(MakefileModel makefile, List<? extends T> definitionResults, List<? extends T> scriptResults) {
        // Returning result without reading either list means no child is visited.
        return  result;
    }
    
    /**
     * Passes along the value of the variable def to {@link #handleVariableDef(VariableDef, Object) handleVariableDef(variable, valueResult)}.
     * 
     * @param  object			the variable def
     * @return					the result of the handler
     * @see VariableDef#getValue()
     * @see #handleVariableDef(VariableDef, Object) handleVariableDef(variable, valueResult)
     */
    @Override
    public T caseVariableDef(VariableDef object) {
         // Unlike the list children, the value is visited eagerly, before the handler runs.
         return handleVariableDef(object, apply(object.getValue()));
    }
    
    /**
     * The default reduction for variable definitions does nothing and returns {@link #result}.
     * 
     * @param variable		the variable def
     * @param valueResult	the value result
     * @return				{@link #result}
     * @see #caseVariableDef(VariableDef)
     */
    protected T handleVariableDef(VariableDef variable, T valueResult) {
        // valueResult is already computed here even though it is ignored.
        return  result;
    }

    /**
     * Passes along the lines of the macro def to {@link #handleMacroDef(MacroDef, List) handleMacroDef(macro, lineResults)}.
     * 
     * @param  object			the macro def
     * @return					the result of the handler
     * @see #handleMacroDef(MacroDef, List) handleMacroDef(macro, lineResults)
     * @see MacroDef#getLine()
     */
    @Override
    public T caseMacroDef(MacroDef object) {
         // Lines are visited lazily, one per read of lineResults.
         return handleMacroDef(object, Lists.transform(object.getLine(), this));
    }
    
    /**
     * The default reduction for macro definitions does nothing and returns {@link #result}.
     * 
     * @param macro			the macro definition
     * @param lineResults	line results
     * @return				{@link #result}
     * @see #caseMacroDef(MacroDef)
     */
    protected T handleMacroDef(MacroDef macro, List<? extends T> lineResults) {
        return  result;
    }

    /**
     * Passes along the command lines of the rule to {@link #handleRule(Rule, List) handleRule(rule, commandResults)}.
     * 
     * @param  object		the rule
     * @return				the result of the handler
     * @see #handleRule(Rule, List) handleRule(rule, commandResults)
     * @see Rule#getCommand() 
     */
    @Override
    public T caseRule(Rule object) {
         // A null from handleRule falls to caseDefinition, which returns null here, and then to
         // defaultCase.
         return handleRule(object, Lists.transform(object.getCommand(), this));
    }
    
    /**
     * The default reduction for rules does nothing and returns {@link #result}.
     * 
     * @param rule				the rule
     * @param commandResults	command line results
     * @return					{@link #result}
     * @see #caseRule(Rule)
     */
    protected T handleRule(Rule rule, List<? extends T> commandResults) {
        // Ignoring commandResults leaves every command line unvisited.
        return  result;
    }

    /**
     * Passes along the command lines of the shell script to {@link #handleShellScript(ShellScript, List) handleShellScript(script, commandResults)}.
     * 
     * @param  object		the shell script
     * @return				the result of the handler
     * @see #handleShellScript(ShellScript, List) handleShellScript(script, commandResults)
     * @see ShellScript#getCommand()
     */
    @Override
    public T caseShellScript(ShellScript object) {
         // Shell scripts have no supertype case, so a null from the handler goes straight to
         // defaultCase.
         return handleShellScript(object, Lists.transform(object.getCommand(), this));
    }
    
    /**
     * The default reduction for shell scripts does nothing and returns {@link #result}.
     * 
     * @param script			the shell script
     * @param commandResults	command line results
     * @return					{@link #result}
     * @see #caseShellScript(ShellScript)
     */
    protected T handleShellScript(ShellScript script, List<? extends T> commandResults) {
        return  result;
    }

    /**
     * Passes along the parts of the composite string to {@link #handleCompositeString(CompositeString, List) handleCompositeString(string, partResults)}.
     * 
     * @param  object		the composite string
     * @return				the result of the handler
     * @see #handleCompositeString(CompositeString, List) handleCompositeString(string, partResults)
     * @see CompositeString#getPart()
     */
    @Override
    public T caseCompositeString(CompositeString object) {
         // Also reached for command lines, variable calls and function calls whose own case
         // returned null.
         return handleCompositeString(object, Lists.transform(object.getPart(), this));
    }
    
    /**
     * The default reduction for composite strings does nothing and returns {@link #result}.
     * 
     * @param string		the composite string
     * @param partResults	part results
     * @return				{@link #result}
     * @see #caseCompositeString(CompositeString)
     */
    protected T handleCompositeString(CompositeString string, List<? extends T> partResults) {
        return  result;
    }

    /**
     * Passes along the command and arguments of the command line to {@link #handleCommandLine(CommandLine, Object, List) handleCommandLine(line, commandResult, argumentResults)}.
     * 
     * @param  object				the command line
     * @return						the result of the handler
     * @see #handleCommandLine(CommandLine, Object, List) handleCommandLine(line, commandResult, argumentResults)
     * @see CommandLine#getCommand()
     */
    @Override
    public T caseCommandLine(CommandLine object) {
         // The command is visited eagerly and the arguments lazily. A null from the handler lets
         // doSwitch retry this object through caseCompositeString and caseStringPart.
         return handleCommandLine(object, apply(object.getCommand()), Lists.transform(object.getArgument(), this));
    }
    
    /**
     * The default reduction for command lines does nothing and returns {@link #result}.
     * 
     * @param line				the command line
     * @param commandResult		the command result
     * @param argumentResults	the argument results
     * @return					{@link #result}
     * @see #caseCommandLine(CommandLine)
     */
    protected T handleCommandLine(CommandLine line, T commandResult, List<? extends T> argumentResults) {
        return  result;
    }

    /**
     * Passes along the name of the variable to {@link #handleVariableCall(VariableCall, Object) handleVariableCall(call, nameResult)}.
     * 
     * @param  object			the variable call
     * @return					the result of the handler
     * @see #handleVariableCall(VariableCall, Object) handleVariableCall(call, nameResult)
     * @see VariableCall#getName()
     */
    @Override
    public T caseVariableCall(VariableCall object) {
         // A null from the handler lets doSwitch retry this call through caseCompositeString,
         // visiting its parts.
         return handleVariableCall(object, apply(object.getName()));
    }
    
    /**
     * The default reduction for variable calls does nothing and returns {@link #result}.
     * 
     * @param call 			the call
     * @param nameResult 	name result
     * @return				{@link #result}
     * @see #caseVariableCall(VariableCall)
     */
    protected T handleVariableCall(VariableCall call, T nameResult) {
        return  result;
    }

    /**
     * Passes along the name and arguments of the function call to {@link #handleFunctionCall(FunctionCall, Object, List) handleFunctionCall(call, nameResult, argumentResults)}.
     * 
     * @param  object			the function call
     * @return					the result of the handler
     * @see #handleFunctionCall(FunctionCall, Object, List) handleFunctionCall(call, nameResult, argumentResults)
     * @see FunctionCall#getName()
     */
    @Override
    public T caseFunctionCall(FunctionCall object) {
         // The name is visited eagerly, arguments only when read; a null from the handler falls
         // through to caseCompositeString as for variable calls.
         return handleFunctionCall(object, apply(object.getName()), Lists.transform(object.getArgument(), this));
    }
    
    /**
     * The default reduction for function calls does nothing and returns {@link #result}.
     * 
     * @param call 			the call
     * @param nameResult 	name result
     * @param argumentResults argument results
     * @return				{@link #result}
     * @see #caseFunctionCall(FunctionCall)
     */
    protected T handleFunctionCall(FunctionCall call, T nameResult, List<? extends T> argumentResults) {
        return  result;
    }
}
