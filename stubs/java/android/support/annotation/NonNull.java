/*
 * Stands in for the Android support library (com.android.support), which is not served: the
 * libraries built on it (daimajia slider 1.1.5, zxing-android-embedded 3.6.0) are not jetified.
 * Plain annotation type, as androidx.annotation.NonNull.
 */
package android.support.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a parameter, field or method return value that can never be null. */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE,
        ElementType.ANNOTATION_TYPE, ElementType.PACKAGE})
public @interface NonNull {
}
