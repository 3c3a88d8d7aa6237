// Stand-in for the data-binding runtime's DataBinderMapper (androidx.databinding, not served): gives the binding
// of a layout from the views inflated for it, or null for a layout the mapper does not own.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
	public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

	public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId);

	/** The mappers of the libraries this one's layouts come with, asked after it. */
	public List<DataBinderMapper> collectDependencies() {
		return Collections.emptyList();
	}
}
