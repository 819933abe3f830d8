/*
 * Stand-in for the page runtime's annotation that marks a method callable from JavaScript.
 */
package com.alipay.android.phone.xriver.bundlex.module;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface B2HMethod {
}
