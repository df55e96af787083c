// Stand-in for xUtils 2's com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange (the library is not
// served by any registry).
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method(RadioGroup, int) that ViewUtils.inject sets as the checked-change listener of the RadioGroups
 * with these ids.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnRadioGroupCheckedChange {
	int[] value();
}
