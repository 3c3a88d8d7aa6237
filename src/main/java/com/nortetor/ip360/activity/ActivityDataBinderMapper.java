/*
 * Turns a layout resource id and an inflated view into the matching binding object for six
 * layouts. A static table first converts the resource id to a local index from 1 to 6.
 * getDataBinder then checks the view's tag against the expected "layout/<name>_0" string before it
 * constructs that layout's binding class. Ids missing from the table produce null, and
 * collectDependencies gives the data binding framework one further mapper to consult.
 */
package com.nortetor.ip360.activity;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.library.baseAdapters.DataBinderMapperImpl;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.activity.k.ActivityCommitmsgBindingImpl;
import com.nortetor.ip360.activity.k.ActivityNotarizationDetailBindingImpl;
import com.nortetor.ip360.activity.k.ActivitySignNotaryFileBindingImpl;
import com.nortetor.ip360.activity.k.ActivitySignPaperBindingImpl;
import com.nortetor.ip360.activity.k.ActivityWebDetailBindingImpl;
import com.nortetor.ip360.activity.k.LayoutCompanyInfoBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class ActivityDataBinderMapper extends DataBinderMapper {
  // Maps layout resource ids to the local indexes used in getDataBinder.
  private static final SparseIntArray layoutIdLookup = new SparseIntArray(6);

  static {
    // Indexes start at 1 because SparseIntArray.get returns 0 for an absent key, and getDataBinder
    // treats 0 as an unknown layout.
    layoutIdLookup.put(R.layout.activity_commitmsg, 1);
    layoutIdLookup.put(R.layout.activity_notarization_detail, 2);
    layoutIdLookup.put(R.layout.activity_sign_notary_file, 3);
    layoutIdLookup.put(R.layout.activity_sign_paper, 4);
    layoutIdLookup.put(R.layout.activity_web_detail, 5);
    layoutIdLookup.put(R.layout.layout_company_info, 6);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Returns a single-element list; the base-adapters mapper it holds is the only other mapper
    // named here.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // Example: R.layout.activity_sign_paper maps to 4, so the view must carry the tag
    // "layout/activity_sign_paper_0" and an ActivitySignPaperBindingImpl is returned. Any resource
    // id not in the table maps to 0, and the method returns null.
    int localizedLayoutId = layoutIdLookup.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // An untagged view fails here with RuntimeException before any layout-specific check. A tag
      // with the wrong value fails later with IllegalArgumentException naming the layout.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          if ("layout/activity_commitmsg_0".equals(tag)) {
            return new ActivityCommitmsgBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_commitmsg is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/activity_notarization_detail_0".equals(tag)) {
            return new ActivityNotarizationDetailBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_notarization_detail is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/activity_sign_notary_file_0".equals(tag)) {
            return new ActivitySignNotaryFileBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_sign_notary_file is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/activity_sign_paper_0".equals(tag)) {
            return new ActivitySignPaperBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_sign_paper is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/activity_web_detail_0".equals(tag)) {
            return new ActivityWebDetailBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_web_detail is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/layout_company_info_0".equals(tag)) {
            return new LayoutCompanyInfoBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_company_info is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // The multi-view variant returns null for a null or empty array, and in every other case as
    // well. For a known layout it first throws when the first view has no tag.
    if(views == null || views.length == 0) {
      return null;
    }
    if(layoutIdLookup.get(layoutId) > 0) {
      if(views[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}
