/*
 * Source-only, repeatable annotation that records measured timings in milliseconds on types,
 * methods, constructors or local variables. Its device string defaults to motog6/android28, and it
 * is discarded at compile time.
 */
package com.torvozo.util.profiling;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Repeatable(Duration.Container.class)
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.LOCAL_VARIABLE})
public @interface Duration {
  String device() default "motog6/android28";

  long[] milliseconds();

  @Retention(RetentionPolicy.SOURCE)
  @Target({ElementType.TYPE, ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.LOCAL_VARIABLE})
  @interface Container {
    Duration[] value();
  }
}
