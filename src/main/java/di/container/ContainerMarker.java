/*
 * Empty package-private class with no fields or methods.
 */
package di.container;

class ContainerMarker
{
}
