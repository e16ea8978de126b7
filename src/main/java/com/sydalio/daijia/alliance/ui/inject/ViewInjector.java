/*
 * Reflection-based view binding. inflate finds a context and inflates the layout named by the
 * target class's InjectView annotation, or falls back to the target's existing root view. inject
 * then assigns the annotated fields and wires the OnClick methods on that root, views before
 * listeners. Only members declared by the target's runtime class are seen, and reflection failures
 * are printed and swallowed.
 */
package com.sydalio.daijia.alliance.ui.inject;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydalio.daijia.alliance.common.ActivityStack;
import com.sydalio.daijia.alliance.util.CommonUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewInjector {
    public static View inflate(Object target) {
        View rootView = inflateView(target);
        inject(target, rootView);
        return rootView;
    }
    /**
     * Same as inflate(target), but uses a context the caller supplies instead of one derived from
     * the target.
     */
    public static View inflate(Object target, Context context) {
        View rootView = inflateView(target, context);
        inject(target, rootView);
        return rootView;
    }

    /**
     * Returns the last annotation that CommonUtil.isAssignableTo accepts for clazz, or null when
     * none does.
     */
    private static <T> T findAnnotation(Class<? extends T> clazz, Annotation[] annotations) {
        T t = null;
        for (Annotation annotation : annotations) {
            if (CommonUtil.isAssignableTo(annotation.getClass(), clazz)) {
                t = (T) annotation;
            }
        }
        return t;
    }

    public static void inject(Object target, View rootView) {
        injectViews(target, rootView);
        injectClickListeners(target, rootView);
    }

    private static View inflateView(Object target) {
        Context context = resolveContext(target);
        return inflateView(target, context);
    }

    private static View inflateView(Object target, Context context) {
        View rootView = null;
        Integer layoutId = getLayoutId(target);
        if (layoutId != null) {  //需要从布局文件inflate布局
            // A ViewGroup target gets the layout attached to itself, and LayoutInflater then
            // returns the target as the root. Any other target gets a parentless view, so the
            // layout root's layout params are not applied.
            ViewGroup container = target instanceof ViewGroup ? (ViewGroup) target : null;
            if (container == null) {
                rootView = LayoutInflater.from(context).inflate(layoutId, null);
            } else {
                rootView = LayoutInflater.from(context).inflate(layoutId, container, true);
            }
        } else { //不需要从布局文件inflate
            // Without a class annotation nothing is inflated: a View, Activity or Dialog target
            // supplies its own root, and other targets give null.
            rootView = findRootView(target);
        }
        return rootView;
    }

    private static void injectViews(Object target, View rootView) {
        try {
            // getDeclaredFields sees only the runtime class's own fields, so annotated fields in a
            // superclass are never injected.
            Field[] fields = target.getClass().getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                InjectView injectView = findAnnotation(InjectView.class, field.getDeclaredAnnotations());
                if (null != injectView) {
                    // A missing id stores null; an exception stops the loop and leaves the later
                    // fields unset.
                    field.set(target, rootView.findViewById(injectView.value()));
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Targets that are not a View, Activity or Dialog fall back to the top activity.
     */
    private static Context resolveContext(Object target) {
        final Context context;
        if (target instanceof View) {
            context = ((View) target).getContext();
        } else if (target instanceof Activity) {
            context = (Activity) target;
        } else if (target instanceof Dialog) {
            context = ((Dialog) target).getContext();
        } else {
            context = ActivityStack.getTopActivity();
        }
        return context;
    }


    private static void injectClickListeners(Object target, View rootView) {
        try {
            // Only methods declared by the runtime class are scanned; private ones are included
            // through setAccessible.
            Method[] methods = target.getClass().getDeclaredMethods();
            for (final Method method : methods) {
                method.setAccessible(true);
                final OnClick onClick = findAnnotation(OnClick.class, method.getDeclaredAnnotations());
                if (onClick != null) {
                    int[] ids = onClick.value();
                    for (int id : ids) {
                        // Ids not present in rootView are skipped silently.
                        View clickView = rootView.findViewById(id);
                        if (clickView != null) {
                            clickView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // A method with no parameters is invoked bare, and any
                                        // other is given the clicked View. A mismatch, or an
                                        // exception thrown by the method, is printed and not
                                        // rethrown.
                                        if (method.getParameterTypes().length == 0) {
                                            method.invoke(target);
                                        } else {
                                            method.invoke(target, v);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Used only when the class has no layout annotation; for Activities and Dialogs this is the
     * window's decor view.
     */
    private static View findRootView(Object target) {
        if (target instanceof View) {
            return (View) target;
        } else if (target instanceof Activity) {
            return ((Activity) target).getWindow().getDecorView();
        } else if (target instanceof Dialog) {
            return ((Dialog) target).getWindow().getDecorView();
        }
        return null;
    }

    private static Integer getLayoutId(Object target) {
        // getAnnotation looks at the runtime class, and InjectView is not marked @Inherited, so a
        // subclass of an annotated class has no layout id here.
        final InjectView injectView = target.getClass().getAnnotation(InjectView.class);
        return injectView == null ? null : injectView.value();
    }
}
