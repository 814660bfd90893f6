// Stand-in for the androidx.databinding.DataBinderMapperImpl that the data-binding compiler
// generates in the app module: the root mapper DataBindingUtil uses, merging the app's own
// com.dalrerix.fieldview.DataBinderMapperImpl (and, through it, the library mappers).
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.dalrerix.fieldview.DataBinderMapperImpl());
    }
}
