// Stand-in for the class the data-binding compiler writes for the app (androidx.databinding.DataBinderMapperImpl,
// a MergedDataBinderMapper; the compiler does not run here): the one list of mappers the app registers, each
// followed by the mappers it depends on. DataBindingUtil asks them in turn for the binding of a layout.
package androidx.databinding;

import android.view.View;

import com.nortetor.ip360.activity.ActivityDataBinderMapper;

import java.util.ArrayList;
import java.util.List;

class DataBinderMapperImpl extends DataBinderMapper {
	private final List<DataBinderMapper> mappers = new ArrayList<>();

	DataBinderMapperImpl() {
		addMapper(new ActivityDataBinderMapper());
	}

	private void addMapper(DataBinderMapper mapper) {
		for (DataBinderMapper added : mappers) {
			if (added.getClass() == mapper.getClass()) {
				return;
			}
		}
		mappers.add(mapper);
		for (DataBinderMapper dependency : mapper.collectDependencies()) {
			addMapper(dependency);
		}
	}

	@Override
	public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
		for (DataBinderMapper mapper : mappers) {
			ViewDataBinding binding = mapper.getDataBinder(bindingComponent, view, layoutId);
			if (binding != null) {
				return binding;
			}
		}
		return null;
	}

	@Override
	public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
		for (DataBinderMapper mapper : mappers) {
			ViewDataBinding binding = mapper.getDataBinder(bindingComponent, views, layoutId);
			if (binding != null) {
				return binding;
			}
		}
		return null;
	}
}
