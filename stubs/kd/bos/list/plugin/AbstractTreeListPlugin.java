// Stand-in of the host platform: the base of list plug-ins with a tree beside the list.
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.entity.tree.TreeNode;

public abstract class AbstractTreeListPlugin extends AbstractListPlugin {
    private final TreeModel treeModel = new TreeModel();

    public static class TreeModel {
        private TreeNode root;
        private String currentNodeId;

        public void setRoot(TreeNode root) {
            this.root = root;
        }

        public void setCurrentNodeId(String currentNodeId) {
            this.currentNodeId = currentNodeId;
        }
    }

    public void initializeTree(EventObject e) {
    }

    public TreeModel getTreeModel() {
        return treeModel;
    }
}
