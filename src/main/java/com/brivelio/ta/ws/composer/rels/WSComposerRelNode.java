package com.brivelio.ta.ws.composer.rels;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the tree of rels a composed web service follows from its root business entity. The
 * root node has no parent and no rel name; each child names the rel followed from the entities
 * of its parent node, and outputBO tells whether the entities reached are written themselves.
 */
public class WSComposerRelNode {

    private final WSComposerRelNode parent;

    private final List<WSComposerRelNode> childNodes = new ArrayList<WSComposerRelNode>();

    private String relName;

    private boolean outputBO;

    /**
     * Pass null for the root. This node is not added to the parent's child list; callers must do
     * that themselves.
     */
    public WSComposerRelNode(WSComposerRelNode parent) {
        this.parent = parent;
    }

    public WSComposerRelNode getParent() {
        return parent;
    }

    /**
     * The live list is returned; children are added through it, and their order is the order in
     * which rels are followed.
     */
    public List<WSComposerRelNode> getChildNodes() {
        return childNodes;
    }

    public String getRelName() {
        return relName;
    }

    public void setRelName(String relName) {
        this.relName = relName;
    }

    public boolean getOutputBO() {
        return outputBO;
    }

    public void setOutputBO(boolean outputBO) {
        this.outputBO = outputBO;
    }
}
