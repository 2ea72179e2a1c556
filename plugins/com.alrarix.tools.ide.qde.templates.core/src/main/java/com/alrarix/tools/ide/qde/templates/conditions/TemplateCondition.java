package com.alrarix.tools.ide.qde.templates.conditions;

import com.alrarix.tools.ide.qde.templates.core.ITemplateCondition;
import com.alrarix.tools.ide.qde.templates.core.ITemplateConstants;
import com.alrarix.tools.ide.qde.templates.core.TemplatesCorePlugin;
import com.alrarix.tools.ide.qde.templates.core.internal.CodeTemplate;
import com.alrarix.tools.ide.qde.templates.core.internal.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A base class for all the template conditions logic.<br><br>
 * 
 * This class contains a subcondition items so that its successors can handle
 * the lists of subsequent conditions.<br><br>
 * 
 * It also contains an entry point static method that helps
 * to parse any set of conditions from a codetemplate XML description.
 */
public class TemplateCondition implements ITemplateCondition {

	/**
	 * Entries keep insertion order. AND and OR evaluate in that order and stop early, while
	 * compare and NOT read fixed indexes.
	 */
	protected List conditions = new ArrayList();

	private int conditionType;

	/**
	 * Constructs this condition with the specified condition
	 * type, which is one of the condition constants specified in
	 * <code>ITemplateCondition</code>.
	 * 
	 * @param conditionType the type of this logical condition
	 */
	public TemplateCondition(int conditionType) {
		this.conditionType = conditionType;
	}

	/**
	 * Adds a new sub-condition to the list of the arguments of the current
	 * condition.
	 * 
	 * @param newCondition an object of the <code>ITemplateCondition</code>
	 *            type to be added to the current list.
	 */
	@SuppressWarnings("unchecked")
	public void addCondition(ITemplateCondition newCondition) {
		conditions.add(newCondition);
	}

	/**
	 * Adds a list of conditions to the current
	 * list of its subconditions.
	 * 
	 * @param newConditions the list of conditions is added to the list of the
	 *            current subconditions of this logical operator condition.
	 */
	@SuppressWarnings("unchecked")
	public void addConditions(ITemplateCondition[] newConditions) {
		// Appended in array order, which becomes evaluation order for AND and OR.
		conditions.addAll(new ArrayList(Arrays.asList(newConditions)));
	}

	/**
	 * Returns this condition's type.
	 * 
	 * @return the integer once of the predefined condition
	 *            constants by which the type of this exact condition can be
	 *         identified.
	 */
	public int getConditionType() {
		return conditionType;
	}

	/**
	 * A non-implemented dummy execution method that is overridden in the
	 * sub-classes.
	 * 
	 * @param varbls a key-value pairs map used for the
	 *            fetching values used in variables substitution method.
	 * @return always <code>false</code>
	 */
	public boolean execute(Map varbls) {
		// Subclasses that do not override this evaluate to false.
		return false;
	};

	/**
	 * Parses of the sub-conditions of this condition.
	 * 
	 * @param doc a DOM structure containing sub-conditions of
	 *            this current conditions logical operator.
	 * @return the array of terms ready to be used in the condition objects.
	 * @throws CoreException if an unknown condition element is found, or a
	 *            <code>not</code> element does not have exactly one sub-condition
	 */
	@SuppressWarnings("unchecked")
	public static ITemplateCondition[] parse(Node doc) throws CoreException {
		List conditions = new ArrayList();
		// Only direct children are walked here; deeper nesting is handled by the recursive call
		// below.
		Node condAttribute = doc.getFirstChild();
		NamedNodeMap map;

		while (null != condAttribute) {
			ITemplateCondition condition = null;
			String attributeName = CodeTemplate.getDocNodeName(condAttribute);
			// Children for which getDocNodeName returns null are skipped, together with everything
			// nested under them.
			if (null != attributeName) {
				// Children are parsed before this element's name is checked, so an error deeper in
				// the tree is reported first. Compare elements also have their children parsed and
				// then discarded.
				ITemplateCondition[] subConditions = parse(condAttribute);
				
				if ("and".equals(attributeName)) {
					condition = new AndTemplateCondition();
					condition.addConditions(subConditions);
				}
				else {
					if ("or".equals(attributeName)) {
						condition = new OrTemplateCondition();
						condition.addConditions(subConditions);
	                }
					else {
						if ("not".equals(attributeName)) {
							// A "not" must contain exactly one recognised sub-condition; zero or
							// several raise ERR_WRONG_ELEMENT.
							if (1 != subConditions.length) {
								throw new CoreException(new Status(IStatus.ERROR,
										TemplatesCorePlugin.getUniqueIdentifier(),
										ITemplateConstants.ERR_WRONG_ELEMENT, attributeName
												+ Messages.getString("TemplateCondition.wrong_cond_attr"), null));
							}
							condition = new NotTemplateCondition(subConditions[0]);
						} else {
								int compCode = 0;
								map = condAttribute.getAttributes();
								// Both arg1 and arg2 must be present. If either is absent,
								// ERR_WRONG_ELEMENT is raised. Because this happens before the name is
								// checked, it applies to unknown element names too.
								Node arg1Node = map.getNamedItem("arg1");
								Node arg2Node = map.getNamedItem("arg2");
								if (null == arg1Node || null == arg2Node) {
									throw new CoreException(new Status(IStatus.ERROR,
											TemplatesCorePlugin.getUniqueIdentifier(),
											ITemplateConstants.ERR_WRONG_ELEMENT, attributeName
													+ Messages.getString("TemplateCondition.wrong_cond_attr"), null));
								}
								String arg1 = arg1Node.getNodeValue();
								String arg2 = arg2Node.getNodeValue();
								
								if ("equals".equals(attributeName)) {
									compCode = ITemplateCondition.COND_EQUALS;
		                		}
								else if ("more".equals(attributeName)) {
									compCode = ITemplateCondition.COND_MORE;
			                	}
								else if ("more_or_equal".equals(attributeName)) {
								    compCode = ITemplateCondition.COND_MORE_OR_EQUALS;
								}
								else if ("less".equals(attributeName)) {
									compCode = ITemplateCondition.COND_LESS;
								}
								else if ("less_or_equal".equals(attributeName)) {
								    compCode = ITemplateCondition.COND_LESS_OR_EQUALS;
								}
								else throw new CoreException(new Status(IStatus.ERROR,
										TemplatesCorePlugin.getUniqueIdentifier(),
										ITemplateConstants.ERR_WRONG_ELEMENT, attributeName
												+ Messages.getString("TemplateCondition.wrong_cond_attr"), null));
								
						condition = new CompareTemplateCondition(compCode, arg1, arg2);
						}
					}
				}
				
				if (null != condition) {
					conditions.add(condition);
				}
			}
			condAttribute = condAttribute.getNextSibling();
		}
		// Returns an empty array, never null, when no child yields a condition.
		return (ITemplateCondition[]) conditions.toArray(new ITemplateCondition[conditions.size()]);
	}
}
