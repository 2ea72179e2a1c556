/*
 * Builds SQL text by appending fragments to one StringBuffer through chained calls, each returning
 * this, so a caller can write a clause as a single expression. Comparison helpers put " = " before
 * a column, raw value or quoted string, and the OR-list helpers wrap a run of equality tests in
 * parentheses. The buffer can be handed in and read back out, so callers and this class may share
 * and extend the same text. Two static helpers build standalone strings without touching any
 * buffer.
 */
package com.alrarix.tools.ide.mat.core.collection.impl.sql;

import java.util.Collection;
import java.util.Iterator;

public class SqlQueryBuffer implements SQLConstants
{
    StringBuffer buf;

    public SqlQueryBuffer()
    {
        buf = new StringBuffer();
    }

    /**
     * The given buffer is kept, not copied, so text appended here shows up in the caller's buffer
     * too.
     */
    public SqlQueryBuffer(StringBuffer exist)
    {
        buf = exist;
    }

    public String toString()
    {
        return buf.toString();
    }

    public StringBuffer getBuffer()
    {
        return buf;
    }

    public SqlQueryBuffer aColumn(String table, String name)
    {
        buf.append(table).append('.').append(name);
        return this;
    }

    public SqlQueryBuffer aColumn(String name)
    {
        buf.append(name);
        return this;
    }

    public SqlQueryBuffer aEqColumn(String table, String name)
    {
        buf.append(" = ");
        aColumn(table, name);
        return this;
    }

    public SqlQueryBuffer aEqValue(Object value)
    {
        buf.append(" = ");
        buf.append(value);
        return this;
    }

    public SqlQueryBuffer aEqValue(long value)
    {
        buf.append(" = ");
        buf.append(value);
        return this;
    }

    /**
     * Unlike its siblings this returns void, so it must end a call chain.
     */
    public void aEqString(String message)
    {
        append(" = ");
        quoted(message);
    }

    public SqlQueryBuffer expr(String expr)
    {
        buf.append("(").append(expr).append(")");
        return this;
    }

    public SqlQueryBuffer quoted(String expr)
    {
        // Single quotes are doubled, so it's becomes 'it''s'. A null argument throws
        // NullPointerException.
        buf.append('\'').append(expr.replaceAll("'", "''")).append('\'');
        return this;
    }

    public SqlQueryBuffer sp()
    {
        buf.append(" ");
        return this;
    }

    /**
     * On an empty buffer nothing at all is appended, the condition included.
     */
    public SqlQueryBuffer and(String condition) {
        if (buf.length() > 0)
            buf.append(" AND ").append(condition);        
        return this;
    }
    public SqlQueryBuffer aAnd()
    {
        buf.append(" AND ");
        return this;
    }

    /**
     * Adds the separator only after existing text, so in a loop the first condition gets no
     * leading AND.
     */
    public SqlQueryBuffer aOptAnd()
    {
        if (buf.length() > 0)
            buf.append(" AND ");
        return this;
    }
    
    /**
     * For column k and list [a, b] this gives (k = 'a' OR k = 'b'); an empty list gives (). A null
     * element throws NullPointerException from toString.
     */
    public SqlQueryBuffer aOrListQuoted(String column,Collection list)
    {
        append("(");
        for (Iterator iterator = list.iterator(); iterator.hasNext();)
        {
            Object element = iterator.next();
            append(column);
            append(" = ").quoted(element.toString());
            if (iterator.hasNext()) append(" OR ");            
        }
        append(")");
        
        return this;            
    }

    /**
     * Same shape as the quoted variant, but elements are written raw, for numeric values: (k = 1
     * OR k = 2).
     */
    public SqlQueryBuffer aOrListValues(String column,Collection list)
    {
        append("(");
        for (Iterator iterator = list.iterator(); iterator.hasNext();)
        {
            Object element = iterator.next();
            append(column);
            append(" = ").append(element.toString());
            if (iterator.hasNext()) append(" OR ");            
        }
        append(")");
        
        return this;            
    }

    /**
     * Overloads equals with a String parameter and does not override Object.equals; the text is
     * appended unquoted.
     */
    public SqlQueryBuffer equals(String text)
    {
        buf.append(" = ").append(text);
        return this;
    }

    public SqlQueryBuffer append(String text)
    {
        buf.append(text);
        return this;
    }

    public SqlQueryBuffer append(long value)
    {
        buf.append(value);
        return this;
    }

    public SqlQueryBuffer append(char value)
    {
        buf.append(value);
        return this;
    }

    public SqlQueryBuffer append(int value)
    {
        buf.append(value);
        return this;
    }

    public SqlQueryBuffer or(String first, String second)
    {
        buf.append("(").append(first).append(" OR ").append(second).append(")");
        return this;
    }

    public static String cColumn(String table, String name)
    {
        // String.valueOf turns a null table into the text null rather than throwing.
        return new StringBuilder(String.valueOf(table)).append('.').append(name).toString();
    }

    /**
     * [1, 2, 3] gives (1, 2, 3); an empty collection gives () and null elements print as null.
     */
    public static String cInList(Collection in)
    {
        StringBuffer buf = new StringBuffer();
        buf.append("(");
        for (Iterator iterator = in.iterator(); iterator.hasNext();)
        {
            Object element = iterator.next();
            buf.append(String.valueOf(element));
            if (iterator.hasNext()) buf.append(", ");            
        }
        buf.append(")");
        
        return buf.toString();
    }
}
