// Stand-in for xUtils 2's com.lidroid.xutils.ViewUtils (the library is not served by any registry).
package com.lidroid.xutils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import android.app.Activity;
import android.view.View;
import android.widget.RadioGroup;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

/**
 * Fills the @ViewInject fields of a handler and binds its event-annotated methods, looking each id up under a
 * root view. Only the handler's own class is read (no injected class has an annotated superclass); fields and
 * methods of any access are used. An id that is not found is skipped.
 */
public class ViewUtils {

	private ViewUtils() {
	}

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(Object handler, View root) {
		Class<?> type = handler.getClass();
		for (Field field : type.getDeclaredFields()) {
			ViewInject viewInject = field.getAnnotation(ViewInject.class);
			if (viewInject == null) {
				continue;
			}
			View view = root.findViewById(viewInject.value());
			if (view == null) {
				continue;
			}
			try {
				field.setAccessible(true);
				field.set(handler, view);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		for (Method method : type.getDeclaredMethods()) {
			OnClick onClick = method.getAnnotation(OnClick.class);
			if (onClick != null) {
				for (int id : onClick.value()) {
					View view = root.findViewById(id);
					if (view != null) {
						view.setOnClickListener(new Listener(handler, method));
					}
				}
			}
			OnRadioGroupCheckedChange onCheckedChange = method.getAnnotation(OnRadioGroupCheckedChange.class);
			if (onCheckedChange != null) {
				for (int id : onCheckedChange.value()) {
					View view = root.findViewById(id);
					if (view != null) {
						((RadioGroup) view).setOnCheckedChangeListener(new Listener(handler, method));
					}
				}
			}
		}
	}

	private static void invoke(Object handler, Method method, Object... args) {
		try {
			method.setAccessible(true);
			method.invoke(handler, args);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** Calls the handler's method for a click or a checked change of the view it is bound to. */
	private static class Listener implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
		private final Object mHandler;
		private final Method mMethod;

		Listener(Object handler, Method method) {
			mHandler = handler;
			mMethod = method;
		}

		@Override
		public void onClick(View view) {
			invoke(mHandler, mMethod, view);
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			invoke(mHandler, mMethod, group, checkedId);
		}
	}
}
