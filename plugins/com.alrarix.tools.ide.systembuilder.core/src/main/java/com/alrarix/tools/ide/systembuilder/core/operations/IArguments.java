package com.alrarix.tools.ide.systembuilder.core.operations;

import com.alrarix.tools.ide.emf.edit.Tagged;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The type of the arguments to an advised operation.
 */
public interface IArguments<A extends IArguments<A>> extends Tagged {

    /**
     * <p>
     * Add a custom tagged value to me.
     * </p>
     * 
     * @param tag
     *            key of the tagged value
     * @param value
     *            value of the tagged value
     * @return this
     */
    public <T> A addTaggedValue(Tag<T> tag, T value);

    /**
     * <p>
     * Add a listener to notify on updates to my values.
     * </p>
     * 
     * @param listener
     *            the value update listener
     */
    public void addArgumentsListener(IArgumentsListener<? super A> listener);

    /**
     * <p>
     * Remove a value update listener from me.
     * </p>
     * 
     * @param listener
     *            the value update listener
     */
    public void removeArgumentsListener(IArgumentsListener<? super A> listener);

    /**
     * Annotation on methods in an implementation of {@link IArguments} indicating that the method's return value is for
     * the argument named by the annotation.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Name {
        /**
         * The argument name.
         */
        public String value();
    }
}
