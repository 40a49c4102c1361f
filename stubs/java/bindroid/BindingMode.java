// Replacement for the bindroid fork (no registry serves it): the direction of a binding.
package bindroid;

public enum BindingMode
{
   ONE_WAY, TWO_WAY
}
