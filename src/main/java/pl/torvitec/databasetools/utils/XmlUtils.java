package pl.torvitec.databasetools.utils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for reading XML documents
 */
public class XmlUtils {

    /**
     * @return element children of the node (not deeper descendants) with the given name, in document order
     */
    public static List<Node> getDirectChildrenByName(Node node, String name) {
        List<Node> children = new ArrayList<>();
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node child = nodes.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
                children.add(child);
            }
        }
        return children;
    }
}
