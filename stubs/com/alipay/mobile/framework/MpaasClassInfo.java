/*
 * Stand-in for the host framework's annotation that tells which bundle a class belongs to.
 */
package com.alipay.mobile.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MpaasClassInfo {
    String BundleName();

    String ExportJarName();

    String Level();

    String Product();
}
