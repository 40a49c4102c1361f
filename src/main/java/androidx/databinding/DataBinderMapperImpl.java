package androidx.databinding;

/**
 * The app-level mapper that DataBindingUtil loads by this name: it joins the app's own mapper
 * (br.com.renlavio.ponto.DataBinderMapperImpl), as the data-binding compiler would emit it.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new br.com.renlavio.ponto.DataBinderMapperImpl());
  }
}
