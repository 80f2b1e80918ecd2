package androidx.databinding;

/**
 * The mapper DataBindingUtil looks up by this name, in the form the data-binding compiler writes
 * it: it merges the app's own mapper (and, through it, the adapters library's).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.mobile.basemap.DataBinderMapperImpl());
  }
}
