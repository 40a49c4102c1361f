package androidx.databinding;

/**
 * The app's binding component, as the data-binding compiler emits it when no layout names a
 * static binding adapter: it has no members.
 */
public interface DataBindingComponent {
}
