// Stand-in for the data-binding runtime's DataBindingUtil (androidx.databinding, not served): sets or inflates a
// binding layout and asks the app's mappers (DataBinderMapperImpl) for the binding of the views it gave.
package androidx.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
	private static final DataBinderMapper sMapper = new DataBinderMapperImpl();

	/** No caller sets a default component, so there is none. */
	public static DataBindingComponent getDefaultComponent() {
		return null;
	}

	public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
		activity.setContentView(layoutId);
		ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
		return bindToAddedViews(getDefaultComponent(), content, 0, layoutId);
	}

	public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
			boolean attachToParent, DataBindingComponent bindingComponent) {
		boolean useChildren = parent != null && attachToParent;
		int startChildren = useChildren ? parent.getChildCount() : 0;
		View view = inflater.inflate(layoutId, parent, attachToParent);
		if (useChildren) {
			return bindToAddedViews(bindingComponent, parent, startChildren, layoutId);
		}
		return bind(bindingComponent, view, layoutId);
	}

	@SuppressWarnings("unchecked")
	public static <T extends ViewDataBinding> T bind(DataBindingComponent bindingComponent, View root, int layoutId) {
		return (T) sMapper.getDataBinder(bindingComponent, root, layoutId);
	}

	/** A layout with a <merge> root adds several views; any other adds one. */
	@SuppressWarnings("unchecked")
	private static <T extends ViewDataBinding> T bindToAddedViews(DataBindingComponent bindingComponent,
			ViewGroup parent, int startChildren, int layoutId) {
		int added = parent.getChildCount() - startChildren;
		if (added == 1) {
			return bind(bindingComponent, parent.getChildAt(startChildren), layoutId);
		}
		View[] views = new View[added];
		for (int i = 0; i < added; i++) {
			views[i] = parent.getChildAt(startChildren + i);
		}
		return (T) sMapper.getDataBinder(bindingComponent, views, layoutId);
	}
}
