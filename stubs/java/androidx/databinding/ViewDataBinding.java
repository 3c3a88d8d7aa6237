// Stand-in for the data-binding runtime's ViewDataBinding (androidx.databinding, not served), with the members that
// the bindings the data-binding compiler wrote (com.nortetor.ip360.activity.k) call and override. mapBindings fills
// the binding's slots from the inflated view tree of a processed layout (root tag "layout/<name>_0", "binding_<n>"
// tags, ids).
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class ViewDataBinding {
	private static final String BINDING_TAG_PREFIX = "binding_";
	/** Root view -> its binding (the library keeps it in the view's tag under its own id resource). */
	private static final Map<View, ViewDataBinding> sRootBindings = new WeakHashMap<>();

	private final View mRoot;
	private final Handler mUIThreadHandler = new Handler(Looper.getMainLooper());
	private final Runnable mRebindRunnable = new Runnable() {
		@Override
		public void run() {
			synchronized (ViewDataBinding.this) {
				mPendingRebind = false;
			}
			executePendingBindings();
		}
	};
	private boolean mPendingRebind;
	private boolean mIsExecutingPendingBindings;
	/** The binding whose layout includes this one's: it runs the bindings of both. */
	private ViewDataBinding mContainingBinding;

	/** No binding here observes fields or takes a component, so only the root is kept. */
	protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
		mRoot = root;
	}

	public View getRoot() {
		return mRoot;
	}

	/** Marks every binding dirty and asks for a rebind. */
	public abstract void invalidateAll();

	public abstract boolean hasPendingBindings();

	protected abstract void executeBindings();

	/** The bindings run on the main looper, once however often it is asked. */
	protected void requestRebind() {
		if (mContainingBinding != null) {
			mContainingBinding.requestRebind();
			return;
		}
		synchronized (this) {
			if (mPendingRebind) {
				return;
			}
			mPendingRebind = true;
		}
		mUIThreadHandler.post(mRebindRunnable);
	}

	private void executePendingBindings() {
		if (mContainingBinding != null) {
			mContainingBinding.executePendingBindings();
		} else {
			executeBindingsInternal();
		}
	}

	private void executeBindingsInternal() {
		if (mIsExecutingPendingBindings) {
			requestRebind();
			return;
		}
		if (!hasPendingBindings()) {
			return;
		}
		mIsExecutingPendingBindings = true;
		executeBindings();
		mIsExecutingPendingBindings = false;
	}

	protected static void executeBindingsOn(ViewDataBinding other) {
		other.executeBindingsInternal();
	}

	protected void setContainedBinding(ViewDataBinding included) {
		if (included != null) {
			included.mContainingBinding = this;
		}
	}

	protected void setRootTag(View view) {
		sRootBindings.put(view, this);
	}

	protected static ViewDataBinding inflateInternal(LayoutInflater inflater, int layoutId, ViewGroup parent,
			boolean attachToParent, Object bindingComponent) {
		return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent,
				(DataBindingComponent) bindingComponent);
	}

	/**
	 * Slot of each view: the root's from its "layout/<name>_<n>" tag, a view's from its "binding_<n>" tag, else
	 * from its id in viewsWithIds. A child of a tagged view whose root tag names a layout included there gets
	 * the slot of that layout's own binding.
	 */
	protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
			IncludedLayouts includes, SparseIntArray viewsWithIds) {
		Object[] bindings = new Object[numBindings];
		mapBindings(bindingComponent, root, bindings, includes, viewsWithIds, true);
		return bindings;
	}

	private static void mapBindings(DataBindingComponent bindingComponent, View view, Object[] bindings,
			IncludedLayouts includes, SparseIntArray viewsWithIds, boolean isRoot) {
		if (sRootBindings.get(view) != null) {
			return;
		}
		String tag = view.getTag() instanceof String ? (String) view.getTag() : null;
		int slot = -1;
		if (isRoot && tag != null && tag.startsWith("layout")) {
			slot = parseTagInt(tag, tag.lastIndexOf('_') + 1);
		} else if (tag != null && tag.startsWith(BINDING_TAG_PREFIX)) {
			slot = parseTagInt(tag, BINDING_TAG_PREFIX.length());
		}
		if (slot >= 0) {
			if (bindings[slot] == null) {
				bindings[slot] = view;
			}
		} else if (view.getId() > 0 && viewsWithIds != null) {
			int index = viewsWithIds.get(view.getId(), -1);
			if (index >= 0 && bindings[index] == null) {
				bindings[index] = view;
			}
		}
		if (!(view instanceof ViewGroup)) {
			return;
		}
		String[] included = includes != null && slot >= 0 ? includes.layouts[slot] : null;
		ViewGroup group = (ViewGroup) view;
		int minInclude = 0;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			int include = findIncludeIndex(child.getTag(), minInclude, included);
			if (include >= 0) {
				minInclude = include + 1;
				bindings[includes.indexes[slot][include]] = DataBindingUtil.bind(bindingComponent, child,
						includes.layoutIds[slot][include]);
			} else {
				mapBindings(bindingComponent, child, bindings, includes, viewsWithIds, false);
			}
		}
	}

	/** Index in layouts of the layout whose root carries tag "layout/<name>_0", or -1. */
	private static int findIncludeIndex(Object tag, int minInclude, String[] layouts) {
		if (layouts == null || !(tag instanceof String)) {
			return -1;
		}
		String childTag = (String) tag;
		if (!childTag.startsWith("layout/") || !childTag.endsWith("_0")) {
			return -1;
		}
		String name = childTag.substring("layout/".length(), childTag.length() - 2);
		for (int i = minInclude; i < layouts.length; i++) {
			if (name.equals(layouts[i])) {
				return i;
			}
		}
		return -1;
	}

	private static int parseTagInt(String tag, int start) {
		try {
			return Integer.parseInt(tag.substring(start));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** For each slot holding a view that includes binding layouts: their names, slots and layout ids. */
	protected static class IncludedLayouts {
		public final String[][] layouts;
		public final int[][] indexes;
		public final int[][] layoutIds;

		public IncludedLayouts(int bindingCount) {
			layouts = new String[bindingCount][];
			indexes = new int[bindingCount][];
			layoutIds = new int[bindingCount][];
		}

		public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds) {
			this.layouts[index] = layouts;
			this.indexes[index] = indexes;
			this.layoutIds[index] = layoutIds;
		}
	}
}
