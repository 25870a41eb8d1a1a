package common.base.gesture.policy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an activity whose navigation bar OneplusApplication handles while gesture navigation is on.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GestureBarConfig {

    /** Whether the navigation bar is made transparent under gesture navigation. */
    boolean transparentGestureButton() default true;
}
