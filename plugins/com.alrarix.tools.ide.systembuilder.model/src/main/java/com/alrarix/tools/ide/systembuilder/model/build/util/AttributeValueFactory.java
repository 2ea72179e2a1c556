package com.alrarix.tools.ide.systembuilder.model.build.util;

import com.alrarix.tools.ide.systembuilder.model.build.Attribute;
import com.alrarix.tools.ide.systembuilder.model.build.BooleanAttribute;
import com.alrarix.tools.ide.systembuilder.model.build.BuildFactory;
import com.alrarix.tools.ide.systembuilder.model.build.IntegerValue;
import com.alrarix.tools.ide.systembuilder.model.build.LongValue;
import com.alrarix.tools.ide.systembuilder.model.build.StringValue;
import com.alrarix.tools.ide.systembuilder.model.build.ValueAttribute;
import com.alrarix.tools.ide.systembuilder.model.build.ValueSpecification;
import com.alrarix.tools.ide.systembuilder.model.build.WildcardValue;

import java.util.regex.Pattern;

/**
 * Turns attribute text into model objects: "true" or "false" in any case becomes a
 * BooleanAttribute, and anything else becomes a ValueAttribute holding a wildcard, integer or
 * string value.
 */
public class AttributeValueFactory {
	
	/**
	 * The pattern to determine if an Attribute should be an IntegerValue.
	 * Supports standard digits with an optional '-' sign.
	 * Also supports hex numbers in the form: 0x[0-9a-fA-F]+
	 */
	private static final Pattern INT_PATTERN = Pattern.compile("(?:-?\\d+|0x\\p{XDigit}+)");
	
	private final BuildFactory factory;
	
	/** @param factory the model factory */
	public AttributeValueFactory(BuildFactory factory) {
		this.factory = factory;
	}
	
	/** Uses BuildFactory.eINSTANCE */
	public AttributeValueFactory() {
		this(BuildFactory.eINSTANCE);
	}
	
	/**
	 * Set the boolean value on a BooleanAttribute.
	 * 
	 * @param attribute the BooleanAttribute
	 * @param value true/false
	 * @return the attribute
	 */
	public BooleanAttribute setValue(BooleanAttribute attribute, String value) {
		// Anything other than "true" (case ignored) clears the flag, including null or "yes".
		attribute.setIsSet("true".equalsIgnoreCase(value));
		return attribute;
	}
	
	/**
	 * Set the ValueSpecification on a ValueAttribute. The value is parsed to
	 * determine if it is an integer, string, or wildcard.
	 * 
	 * @param attribute the ValueAttribute
	 * @param value the value to set
	 * @return the attribute
	 */
	public ValueAttribute setValue(ValueAttribute attribute, String value) {
		attribute.setValue(createValue(value));
		return attribute;
	}

	/**
	 * Create a new Attribute based on the given name and value.
	 * 
	 * @param name the attribute name
	 * @param value the attribute value
	 * @return the new Attribute
	 */
	public Attribute createAttribute(String name, String value) {
		Attribute result;
		// A null value is not boolean, so it goes on to createValue, where isInt throws
		// NullPointerException.
		if (isBooleanValue(value)) {
			result = setValue(getFactory().createBooleanAttribute(), value);
		} else {
			result = setValue(getFactory().createValueAttribute(), value);
		}
		result.setName(name);
		return result;
	}
	
	/**
	 * Is the value 'true' or 'false'. Case is ignored.
	 * 
	 * @param value the value to check
	 * @return true if the value is true or false.
	 */
	public boolean isBooleanValue(String value) {
		return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
	}
	
	/**
	 * Create a new ValueSpecification based on the given input value.
	 * 
	 * @param value the value to create a ValueSpecification for
	 * @return a ValueSpecification subclass
	 */
	public ValueSpecification createValue(String value) {
		ValueSpecification result;
		
		if ("*".equals(value)) {
			result = createWildcardValue();
		} else if (isInt(value)) {
			try {
				result = createIntegerValue(value);
			} catch (NumberFormatException e) {
				// Out of range for its numeric type, so keep the text as a string.
				result = createStringValue(value);
			}
		} else {
			result = createStringValue(value);
		}
		
		return result;
	}

	/** @return the model factory */
	protected final BuildFactory getFactory() {
		return factory;
	}

	/** @return true if the value is an integer (or hex value) */
	private boolean isInt(String s) {
		// matches() needs the whole string, so " 12", "12abc", "-0x1F" and "" all become
		// StringValues.
		return INT_PATTERN.matcher(s).matches();
	}
	
	/**
	 * Create a new IntegerValue for the given string. Supports standard
	 * digits with an optional '-' sign. Also supports hex numbers in the
	 * form: 0x[0-9a-fA-F]+. Note: Currently creates a LongValue if the 
	 * value is hex.
	 * 
	 * @param value the value to create an IntegerValue for
	 * @return an IntegerValue or LongValue (hex) for the given string
	 */
	public ValueSpecification createIntegerValue(String value) {
		ValueSpecification result;
		
		// Only a lowercase "0x" passes INT_PATTERN, so "0X1F" never gets here. "0x1F" gives
		// LongValue 31. More than 16 hex digits, or anything above 0x7FFFFFFFFFFFFFFF, throws
		// NumberFormatException.
		if (value.startsWith("0x")) {
			result = getFactory().createLongValue();
			((LongValue) result).setValue(Long.parseLong(
					value.substring(2), 16));
		} else {
			// A decimal outside int range, such as "3000000000", passes the pattern but
			// Integer.parseInt throws NumberFormatException. "007" yields 7.
			result = getFactory().createIntegerValue();
			((IntegerValue) result).setValue(Integer.parseInt(value));
		}
		
		return result;
	}

	/**
	 * Create a new StringValue for the given string.
	 * 
	 * @param value the value to create a StringValue for
	 * @return a new StringValue
	 */
	public StringValue createStringValue(String value) {
		StringValue result;
		
		result = getFactory().createStringValue();
		result.setValue(value);
		
		return result;
	}

	/**
	 * Create a new WildcardValue.
	 * 
	 * @return a new WildcardValue
	 */
	public WildcardValue createWildcardValue() {
		return getFactory().createWildcardValue();
	}

}
