/*
 * Rejects component lists with duplicate providers or dependency cycles. Components are indexed by
 * interface and laziness, required dependencies become edges between nodes, and nodes are peeled
 * off starting from those with no remaining dependencies. If the peeled count falls short, a cycle
 * exists and the stuck nodes are reported.
 */
package di.container;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ComponentGraphValidator
{
    static void validateGraph(List<Component<?>> components)
    {
        Map<NodeKey, Set<GraphNode>> keyNodeMap = new HashMap<>(components.size());

        for (Component<?> component : components)
        {
            GraphNode node = new GraphNode(component);
            for (Class<?> anInterface : component.getInterfaces())
            {
                // The key flag is true for non-lazy components, and one GraphNode is shared by all
                // the keys of its component.
                NodeKey key = new NodeKey(anInterface, !component.isLazy());

                if (!keyNodeMap.containsKey(key))
                {
                    keyNodeMap.put(key, new HashSet<GraphNode>());
                }

                Set<GraphNode> nodes = keyNodeMap.get(key);
                // A key whose direct flag is false may hold only one component, so a second throws
                // IllegalArgumentException; keys with direct true collect several.
                if (!nodes.isEmpty() && !key.direct)
                {
                    throw new IllegalArgumentException(String.format("Multiple components provide %s.", anInterface));
                }

                nodes.add(node);
            }
        }

        for (Set<GraphNode> nodes : keyNodeMap.values())
        {
            for (GraphNode node : nodes)
            {
                for (Dependency dependency : node.getComponent().getDependencies())
                {
                    if (!dependency.isRequired()) continue;

                    Set<GraphNode> dependencyNodes = keyNodeMap.get(new NodeKey(dependency.getInterface(), dependency.isDirect()));
                    // A required dependency that no component provides adds no edge and is not
                    // reported here.
                    if (dependencyNodes == null) continue;

                    for (GraphNode dependencyNode : dependencyNodes)
                    {
                        node.addDependency(dependencyNode);
                        dependencyNode.addDependent(node);
                    }
                }
            }
        }

        Set<GraphNode> nodes = new HashSet<>();
        for (Set<GraphNode> nodeList : keyNodeMap.values())
        {
            nodes.addAll(nodeList);
        }

        Set<GraphNode> nodesWithNoDependencies = new HashSet<>();
        for (GraphNode node : nodes)
        {
            if (node.hasNoDependencies())
            {
                nodesWithNoDependencies.add(node);
            }
        }

        int reachableCount = 0;
        while (!nodesWithNoDependencies.isEmpty())
        {
            // The removed node has no unresolved dependencies; releasing it may free its
            // dependents for a later pass.
            GraphNode node = nodesWithNoDependencies.iterator().next();
            nodesWithNoDependencies.remove(node);
            reachableCount++;

            for (GraphNode dependent : node.getDependents())
            {
                dependent.removeDependency(node);
                if (dependent.hasNoDependencies())
                {
                    nodesWithNoDependencies.add(dependent);
                }
            }
        }

        // Reaching the component count ends validation without error.
        if (reachableCount == components.size())
        {
            return;
        }

        List<Component<?>> componentsWithDependencies = new ArrayList<>();
        for (GraphNode n : nodes)
        {
            // Only nodes still holding both dependencies and dependents are reported: with A
            // needing B, B needing A and C needing A, A and B are listed but C, which nothing
            // depends on, is not.
            if (!n.hasNoDependencies() && !n.hasNoDependents())
            {
                componentsWithDependencies.add(n.getComponent());
            }
        }
        throw new DependencyCycleException(componentsWithDependencies);
    }

    /**
     * Returns arg unchanged when it is non-null, typed Object so callers cast; null throws
     * NullPointerException carrying message.
     */
    public static Object requireNonNull(Object arg, String message)
    {
        if (arg == null)
        {
            throw new NullPointerException(message);
        }

        return arg;
    }
}
