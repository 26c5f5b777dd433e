// Stand-in of the host platform: a tree control. Clicking a node focuses it and reloads the list.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.host.FormView;

public class TreeView extends Control {
    private final List<TreeNode> nodes = new ArrayList<>();
    private final TreeState treeState = new TreeState();

    public TreeView(String key, FormView view) {
        super(key, view);
    }

    public static class TreeState {
        private Map<String, Object> focusNode;

        public Map<String, Object> getFocusNode() {
            return focusNode;
        }

        public String getFocusNodeId() {
            return focusNode == null ? null : (String) focusNode.get("id");
        }
    }

    public TreeState getTreeState() {
        return treeState;
    }

    public List<TreeNode> getNodes() {
        return nodes;
    }

    public void addNode(TreeNode node) {
        nodes.add(node);
    }

    public void deleteAllNodes() {
        nodes.clear();
        treeState.focusNode = null;
    }

    public void focusNode(TreeNode node) {
        Map<String, Object> focus = new HashMap<>();
        focus.put("id", node.getId());
        focus.put("parentid", node.getParentid());
        treeState.focusNode = focus;
    }

    /**
     * Only the focus is set and the list is reloaded. Unlike the platform's tree, this one tells
     * no tree-node-click listeners.
     */
    public void treeNodeClick(String parentId, String nodeId) {
        TreeNode node = new TreeNode();
        node.setParentid(parentId);
        node.setId(nodeId);
        focusNode(node);
        view.reloadList();
    }
}
