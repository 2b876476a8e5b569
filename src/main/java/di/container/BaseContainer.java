/*
 * Empty abstract Container base; subclasses must implement all three lookup methods.
 */
package di.container;

abstract class BaseContainer implements Container
{
}
