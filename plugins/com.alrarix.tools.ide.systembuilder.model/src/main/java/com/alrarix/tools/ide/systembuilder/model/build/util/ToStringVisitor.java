package com.alrarix.tools.ide.systembuilder.model.build.util;

import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.alrarix.tools.ide.systembuilder.model.build.Attribute;
import com.alrarix.tools.ide.systembuilder.model.build.AttributeSet;
import com.alrarix.tools.ide.systembuilder.model.build.BooleanAttribute;
import com.alrarix.tools.ide.systembuilder.model.build.BooleanWithValueAttribute;
import com.alrarix.tools.ide.systembuilder.model.build.BootScript;
import com.alrarix.tools.ide.systembuilder.model.build.BuildModel;
import com.alrarix.tools.ide.systembuilder.model.build.Command;
import com.alrarix.tools.ide.systembuilder.model.build.EnvironmentVariable;
import com.alrarix.tools.ide.systembuilder.model.build.HostFile;
import com.alrarix.tools.ide.systembuilder.model.build.InlineFile;
import com.alrarix.tools.ide.systembuilder.model.build.IntegerValue;
import com.alrarix.tools.ide.systembuilder.model.build.LongValue;
import com.alrarix.tools.ide.systembuilder.model.build.StringValue;
import com.alrarix.tools.ide.systembuilder.model.build.ValueAttribute;
import com.alrarix.tools.ide.systembuilder.model.build.WildcardValue;
import com.alrarix.tools.ide.systembuilder.model.util.StringUtil;

import java.io.PrintStream;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * A build model visitor used to produce a string representation of a build model. The string representation is suitable for
 * storing the model in a build descriptor file source representation, but is not specifically formatted.
 */
public class ToStringVisitor extends BuildVisitor<String> {
    
    /**
     * Shared instance without a print stream, so apply returns snippets as strings instead of
     * printing them.
     */
    public static ToStringVisitor INSTANCE = new ToStringVisitor();
    
    /** Newline string used by visitor */
    final String newline = System.getProperty("line.separator"); //$NON-NLS-1$
    
    /** Printer used to output string representations */
    private final PrintStream print;

    /**
     * Creates a visitor that returns descriptor file snippets as strings
     */
    protected ToStringVisitor() {
        this(null);
    }

    /**
     * Create a visitor that prints to the indicated print stream
     * 
     * @param print   the stream used to output the build descriptor snippets
     */
    protected ToStringVisitor(PrintStream print) {
        this.print = print;
    }

    /**
     * Create a script snippet representation of the given build model EObject.
     * 
     * @param object   a build model EObject of which to produce a string
     * @return representation of the object as a build descriptor snippet
     */
    public static String toString(EObject object) {
        return INSTANCE.apply(object);
    }

    /**
     * Produces a string representation of the given build model EObject and prints it to the print stream.
     * 
     * @param object   a build model EObject of which to produce a string
     * @param print    the stream used to output the build descriptor snippet
     */
    public static void print(EObject object, PrintStream print) {
        String line = new ToStringVisitor(print).apply(object);
        if (line != null) {
            print.println(line);
        }
    }

    @Override
    protected String handleBuildModel(BuildModel model, List<? extends String> entryResults) {
        String result = null;
        
        // When printing, each entry goes straight to the stream and null is returned, so print()
        // adds no second copy of the model.
        if (print != null) {
            for (String next : entryResults) {
                print.println(next);
            }
        }
        else {
            // Not printing, return the string instead
            StringBuilder buf = new StringBuilder();
            // Entries are joined with the platform line separator, and the last one is terminated
            // only when something was written. Entries "a" and "b" give "a", newline, "b",
            // newline; no entries give "".
            Joiner.on(newline).appendTo(buf, entryResults);
            if (buf.length() > 0) {
                buf.append(newline);
            }
            result = buf.toString();
        }
        
        return result;
    }

    @Override
    protected String handleHostFile(HostFile file, String attributeSetResult) {
        StringBuilder result = new StringBuilder();
        
        if (attributeSetResult != null) {
            result.append(attributeSetResult);
            result.append(" "); //$NON-NLS-1$
        }
        if (file.getTargetPath() != null) {
            result.append(file.getTargetPath());
            result.append(" = "); //$NON-NLS-1$
        }
        result.append(file.getSourcePath());
        return result.toString();
    }

    @Override
    protected String handleInlineFile(InlineFile file, String attributeSetResult, String bootScriptResult) {
        StringBuilder result = new StringBuilder();
        
        if (attributeSetResult != null) {
            result.append(attributeSetResult);
            result.append(" "); //$NON-NLS-1$
        }
        result.append(file.getTargetPath());
        result.append(" = "); //$NON-NLS-1$
        // The choice follows getBootScript(), not bootScriptResult. The script text already ends
        // with a line separator, so the closing brace starts its own line.
        if (file.getBootScript() == null) {
            // Not a script, so the contents are emitted braced and otherwise left alone
            result.append(StringUtil.brace(file.getContents()));
        }
        else {
            result.append("{").append(newline); //$NON-NLS-1$
            result.append(bootScriptResult);
            result.append("}"); //$NON-NLS-1$
        }
        
        return result.toString();
    }

    @Override
    protected String handleBootScript(BootScript bootScript, List<? extends String> commandResults) {
        StringBuilder result = new StringBuilder();
        
        // Every command ends with a line separator. An empty script therefore yields "", and
        // handleInlineFile writes "{" on one line and "}" on the next.
        Joiner.on(newline).appendTo(result, commandResults);
        if (result.length() > 0) {
            result.append(newline);
        }
        
        return result.toString();
    }

    @Override
    protected String handleCommand(Command command, String attributeSetResult, Iterable<String> environmentResult) {
        StringBuilder result = new StringBuilder();
        
        if (attributeSetResult != null) {
            result.append(attributeSetResult);
            result.append(" "); //$NON-NLS-1$
        }
        
        // Environment settings come first, followed by the path and its arguments if there is a path
        Iterable<?> parts = environmentResult;
        // Without a path, only the environment assignments are written, e.g. "A=1 B=2". With a
        // path the result reads like "A=1 prog arg".
        if (command.getPath() != null)
            parts = Iterables.concat(parts, Collections.singleton(command.getPath()), command.getArgument());
        Joiner.on(" ").appendTo(result, parts); //$NON-NLS-1$
        
        // A background command gets " &" after the last part, e.g. "[+x] prog arg &".
        if (command.isBackground()) {
            result.append(" &"); //$NON-NLS-1$
        }
        
        return result.toString();
    }

    @Override
    public String caseEnvironmentVariable(EnvironmentVariable object) {
        // The value is written as stored. The parser keeps a quoted value's quotation marks, so no
        // quoting is added here.
        StringBuilder result = new StringBuilder();
        result.append(object.getName());
        result.append("="); //$NON-NLS-1$
        result.append(object.getValue());
        return result.toString();
    }

    @Override
    protected String handleAttributeSet(AttributeSet attributeSet, List<? extends String> attributeResults) {
        StringBuilder result = new StringBuilder();
        
        // An empty attribute list is written as "[]".
        result.append("["); //$NON-NLS-1$
        Joiner.on(" ").appendTo(result, attributeResults); //$NON-NLS-1$
        result.append("]"); //$NON-NLS-1$
        
        return result.toString();
    }

    @Override
    public String caseBooleanAttribute(BooleanAttribute object) {
        // No value is passed, so only "+name" or "-name" is written, without "=".
        return handleAttribute(object, object.isIsSet(), null);
    }

    @Override
    protected String handleValueAttribute(ValueAttribute attribute, String valueResult) {
        // Value attributes carry no "+" or "-". A null value becomes "", so "name=" is still
        // written.
        return handleAttribute(attribute, null, (valueResult == null) ? "" : valueResult); //$NON-NLS-1$
    }

    @Override
    protected String handleBooleanWithValueAttribute(BooleanWithValueAttribute attribute, String valueResult) {
        return handleAttribute(attribute, attribute.isIsSet(), valueResult);
    }

    private String handleAttribute(Attribute attribute, Boolean isSet, String valueResult) {
        String name = attribute.getName();
        name = (name == null) ? "" : name; //$NON-NLS-1$
        String condition = attribute.isConditional() ? "?" : ""; //$NON-NLS-1$ //$NON-NLS-2$
        // The prefix order is "?", then "+" or "-", then the name, the same order parseAttribute
        // reads them in.
        String setting = (isSet == null) ? "" : (isSet ? "+" : "-"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // The extra 1 reserves room for "=". For "?+code=0x10" the capacity is 1 + 1 + 4 + 5 = 11.
        int valueLength = valueResult == null ? 0 : valueResult.length() + 1;
        StringBuilder result = new StringBuilder(condition.length() + setting.length() + name.length() + valueLength);
        
        result.append(condition).append(setting).append(name);
        if (valueResult != null) {
            result.append("=").append(valueResult); //$NON-NLS-1$
        }
        
        return result.toString();
    }

    @Override
    public String caseStringValue(StringValue object) {
        return StringUtil.quote(object.getValue());
    }

    @Override
    public String caseIntegerValue(IntegerValue object) {
        return Integer.toString(object.getValue());
    }

    @Override
    public String caseLongValue(LongValue object) {
        // Long.toHexString writes negatives in two's complement: 255 gives "0xff", -1 gives
        // "0xffffffffffffffff".
        return new StringBuilder("0x").append(Long.toHexString(object.getValue())).toString(); //$NON-NLS-1$
    }

    @Override
    public String caseWildcardValue(WildcardValue object) {
        return "*"; //$NON-NLS-1$
    }
}
