/*
 * Maps radio buttons to values of type T and back, and exposes the current selection as a
 * Supplier; bind takes a Block over T.
 */
package com.alrarix.tools.utils.ui.jface;

import com.google.common.base.Supplier;
import com.alrarix.tools.utils.collect.Block;

import java.util.List;

import org.eclipse.swt.widgets.Button;

public interface IRadioGroup<T> extends Supplier<T> {
    
    T getSelection();

    void setSelection(T value);

    boolean isSelected(Button button);
    
    T getValue(Button button);
    
    Button getRadioButton(T value);
    
    List<Button> getButtons();    
    
    IRadioGroup<T> bind(Block<? super T> block);
}
