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
    /**
     * The context comes from the object itself, or from the top activity for other types.
     */
    public static View inflate(Object view) {
        View v = inflateView(view);
        inject(view, v);
        return v;
    }
    public static View inflate(Object view, Context context) {
        View v = inflateView(view, context);
        inject(view, v);
        return v;
    }

    /**
     * Returns the last annotation that CommonUtil.isAssignableTo matches against clazz, or null
     * when none does.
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

    /**
     * Errors in either step are printed and swallowed, so a failed injection leaves fields null
     * instead of throwing.
     */
    public static void inject(Object view, View v) {
        injectViews(view, v);
        injectClickListeners(view, v);
    }

    private static View inflateView(Object view) {
        Context context = resolveContext(view);
        return inflateView(view, context);
    }

    private static View inflateView(Object view, Context context) {
        View v = null;
        Integer layoutId = getLayoutId(view);
        if (layoutId != null) {  //需要从布局文件inflate布局
            // A ViewGroup target gets the layout attached as its child; any other target gets a
            // detached root.
            ViewGroup container = view instanceof ViewGroup ? (ViewGroup) view : null;
            if (container == null) {
                v = LayoutInflater.from(context).inflate(layoutId, null);
            } else {
                v = LayoutInflater.from(context).inflate(layoutId, container, true);
            }
        } else { //不需要从布局文件inflate
            // Without a class-level layout id, the object's existing root view is used; other
            // types get null.
            v = findRootView(view);
        }
        return v;
    }

    private static void injectViews(Object p, View view) {
        try {
            Field[] fields = p.getClass().getDeclaredFields();
            for (Field field : fields) {
                // Needed to write package-private and private fields.
                field.setAccessible(true);
                InjectView injectView = findAnnotation(InjectView.class, field.getDeclaredAnnotations());
                if (null != injectView) {
                    // An id not found in the view stores null in the field.
                    field.set(p, view.findViewById(injectView.value()));
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    private static Context resolveContext(Object view) {
        final Context context;
        if (view instanceof View) {
            context = ((View) view).getContext();
        } else if (view instanceof Activity) {
            context = (Activity) view;
        } else if (view instanceof Dialog) {
            context = ((Dialog) view).getContext();
        } else {
            context = ActivityStack.getTopActivity();
        }
        return context;
    }


    private static void injectClickListeners(Object view, View v) {
        try {
            Method[] methods = view.getClass().getDeclaredMethods();
            for (final Method method : methods) {
                method.setAccessible(true);
                final OnClick onClick = findAnnotation(OnClick.class, method.getDeclaredAnnotations());
                if (onClick != null) {
                    int[] ids = onClick.value();
                    for (int id : ids) {
                        // Ids not present in v are skipped silently.
                        View clickView = v.findViewById(id);
                        if (clickView != null) {
                            clickView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Handlers take either no parameters or one View, which
                                        // receives the clicked view.
                                        if (method.getParameterTypes().length == 0) {
                                            method.invoke(view);
                                        } else {
                                            method.invoke(view, v);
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

    private static View findRootView(Object p) {
        if (p instanceof View) {
            return (View) p;
        } else if (p instanceof Activity) {
            return ((Activity) p).getWindow().getDecorView();
        } else if (p instanceof Dialog) {
            return ((Dialog) p).getWindow().getDecorView();
        }
        return null;
    }

    private static Integer getLayoutId(Object p) {
        // Only the class's own annotation counts, because InjectView is not @Inherited.
        final InjectView injectView = p.getClass().getAnnotation(InjectView.class);
        return injectView == null ? null : injectView.value();
    }
}
