package androidx.databinding;

/**
 * App-level mapper that DataBindingUtil loads: it hands layout lookups to the app module's mapper,
 * which brings in the mappers of the modules it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    // Only the app module's mapper is added; it merges the mappers of its own dependencies.
    addMapper(new com.oplus.backuprestore.DataBinderMapperImpl());
  }
}
