// Stand-in for the Realtime Database's @IgnoreExtraProperties (not served here):
// stored properties without a matching field or setter are skipped when a value is read into the class.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
