/*
 * Narrows the candidate values offered for a field of an object.
 */
package com.alrarix.tools.ide.systembuilder.model.provider;

import java.util.List;

public interface IChoiceOfValuesFilter {

    <T> List<? extends T> filterChoices(Object object, Object field, Iterable<? extends T> origins);

}
