/*
 * Turns on a spring overscroll effect through reflection on platform scroll classes. List and
 * scroll views get setSpringEffect (setMaterialSpringEffect for HorizontalScrollView) called with
 * true and setEdgeEffect with false. For a RecyclerView the private mViewFlinger.mScroller is read
 * and, if it is an OverScroller, setSpringEffect plus setSpringEffectParam are invoked on it.
 * Resolved methods live in shared static fields, so each path resolves them just before use.
 */
package ui.scroll;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.OverScroller;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AnimLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SpringEffectHelper {

	/**
	 * Reassigned by both init methods with different parameter lists, so an invoke must follow the
	 * matching init call.
	 */
	private static Method springEffectMethod;
	private static Method springParamMethod;
	private static Method edgeEffectMethod;

	/**
	 * Relies on the method fields set by initOverScrollerMethods; a null scroller returns false at
	 * once.
	 */
	public static boolean applySpringEffect(Context context, OverScroller scroller) {
		if(scroller == null) {
			return false;
		}

		boolean success = true;
		if(springEffectMethod != null) {
			try {
				springEffectMethod.invoke(scroller, context, true);
			} catch (Exception e) {
				// A failure here is recorded but the parameter call is still tried.
				success = false;
				AnimLog.error("SpringEffectHelper", "setSpringEffect e: " + e);
			}
		}

		if(springParamMethod != null) {
			try {
				// The six doubles are passed as given; a failure on this call returns false at
				// once.
				springParamMethod.invoke(scroller, context, 2.5, 0.8, 17.0, 100.0, 22.0, 100.0);
			} catch (Exception e) {
				AnimLog.error("SpringEffectHelper", "setSpringEffect e: " + e.getMessage());
				return false;
			}
		}

		return success;
    }

	private static boolean applySpringToRecyclerView(Context context, RecyclerView recyclerView) {
		if(recyclerView == null) {
			return false;
		}

		// Resolves the OverScroller methods first, since applySpringEffect reads them from the
		// shared fields.
		boolean success = initOverScrollerMethods();
		if(!success) {
			return false;
		}
		try {
			// Both private field names must exist in the RecyclerView in use; a missing field
			// lands in the catch and returns false.
			Field mViewFlingerField = RecyclerView.class.getDeclaredField("mViewFlinger");
			mViewFlingerField.setAccessible(true);

			// 获取ViewFlinger的实例
			Object viewFlinger = mViewFlingerField.get(recyclerView);

			// 通过反射获取ViewFlinger中的OverScroller
			Field mScrollerField = viewFlinger.getClass().getDeclaredField("mScroller");
			mScrollerField.setAccessible(true);
			Object mScroller = mScrollerField.get(viewFlinger);
			// If mScroller is not an OverScroller nothing is applied, yet the true from
			// initialization is returned.
			if(mScroller instanceof OverScroller) {
				success = applySpringEffect(context, (OverScroller)mScroller);
			}
		} catch (Exception e) {
			success = false;
			AnimLog.error("SpringEffectHelper", "flinger exception : " + e);
		}

		return success;
	}

	private static boolean initViewMethods(View view) {
    	// 初始化数据
        try {
			boolean success = true;
            if (view instanceof AbsListView) {
				Class<?> absListViewClass = Class.forName("android.widget.AbsListView");
    			springEffectMethod = absListViewClass.getMethod("setSpringEffect", Boolean.TYPE);
    			edgeEffectMethod = absListViewClass.getMethod("setEdgeEffect", Boolean.TYPE);
    			success = true;
            } else if (view instanceof ScrollView) {
				Class<?> scrollViewClazz = Class.forName("android.widget.ScrollView");
    			springEffectMethod = scrollViewClazz.getMethod("setSpringEffect", Boolean.TYPE);
    			edgeEffectMethod = scrollViewClazz.getMethod("setEdgeEffect", Boolean.TYPE);
    			success = true;
            } else if (view instanceof HorizontalScrollView) {
				Class<?> horizontalScrollViewClass = Class.forName("android.widget.HorizontalScrollView");
    			// HorizontalScrollView uses a different method name from the other two view types.
    			springEffectMethod = horizontalScrollViewClass.getMethod("setMaterialSpringEffect", Boolean.TYPE);
    			edgeEffectMethod = horizontalScrollViewClass.getMethod("setEdgeEffect", Boolean.TYPE);
    			success = true;
            }

    		return success;
        } catch(Exception e) {
        	AnimLog.error("SpringEffectHelper", "initMethod fail e: " + e.getMessage());
        	e.printStackTrace();
        }

		return false;
    }

    private static boolean initOverScrollerMethods() {
    	try {
    		Class<?> overScrollerClass = Class.forName("android.widget.OverScroller");
    		springEffectMethod = overScrollerClass.getMethod("setSpringEffect", Context.class, Boolean.TYPE);
    		springParamMethod = overScrollerClass.getMethod("setSpringEffectParam"
    				, Context.class, Double.TYPE, Double.TYPE
    				, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE);
    		return true;
    	} catch(Exception e) {
    		AnimLog.error("SpringEffectHelper", "initMethod fail e: " + e);
    		e.printStackTrace();
    	}

    	return false;
    }

	public static boolean setSpringEffect(Context context, View view, boolean enable) {
		AnimLog.info("SpringEffectHelper", "AnimationHelper version code : 1.0.0.6");

		// Passing false only returns false; it does not turn an existing effect off.
		if(!enable) {
			return false;
		}

		boolean success = true;
		if(view instanceof AbsListView || view instanceof ScrollView || view instanceof HorizontalScrollView) {
			success = initViewMethods(view);

			if(springEffectMethod != null) {
				try {
					// Spring is enabled and the edge glow disabled, so only the spring shows at
					// the edges.
					springEffectMethod.invoke(view, true);
				} catch (Exception e) {
					success = false;
					AnimLog.error("SpringEffectHelper", "setSpringEffect e: " + e.getMessage());
				}
			}

			if(edgeEffectMethod != null) {
				try {
					edgeEffectMethod.invoke(view, false);
				} catch (Exception e) {
					success = false;
					AnimLog.error("SpringEffectHelper", "setSpringEffect e: " + e.getMessage());
				}
			}
		} else if(view instanceof RecyclerView) {
			success = applySpringToRecyclerView(context, (RecyclerView)view);
		}

		// Views of any other type are left untouched and true is returned.
		return success;
	}
}
