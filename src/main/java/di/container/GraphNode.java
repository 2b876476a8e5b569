/*
 * Represents a component in the validator's dependency graph, with edges kept in both directions.
 * addDependency and addDependent are separate calls, so both must be made for each edge to keep
 * the sets in step. removeDependency shrinks only the outgoing set as the validator handles nodes,
 * and hasNoDependencies then shows that every dependency of a node has been dealt with. Dependents
 * are never removed.
 */
package di.container;

import java.util.HashSet;
import java.util.Set;

/**
 * A component in the validator's graph, with the nodes it depends on and the nodes that depend
 * on it.
 */
final class GraphNode
{
    private final Component<?> component;
    private final Set<GraphNode> dependencies = new HashSet<>();
    private final Set<GraphNode> dependents = new HashSet<>();

    GraphNode(Component<?> component)
    {
        this.component = component;
    }

    Component<?> getComponent()
    {
        return component;
    }

    void addDependency(GraphNode node)
    {
        dependencies.add(node);
    }

    void addDependent(GraphNode node)
    {
        dependents.add(node);
    }

    Set<GraphNode> getDependents()
    {
        return dependents;
    }

    void removeDependency(GraphNode node)
    {
        dependencies.remove(node);
    }

    boolean hasNoDependencies()
    {
        return dependencies.isEmpty();
    }

    /**
     * True when no node depends on this one, so it is where a walk of the graph starts.
     */
    boolean hasNoDependents()
    {
        return dependents.isEmpty();
    }
}
