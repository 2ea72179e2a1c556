/*
 * Keeps objects in a tree in which each node links to its parent, its first child and its previous
 * and next siblings. Children are added through the first child's sibling list, and the unique
 * variants first scan that list with compareWith, which each subclass supplies. Deletion unlinks a
 * node from its neighbours and moves the parent's first-child link when needed.
 */
package com.alrarix.tools.utils.elements;

public abstract class TreeNode {
	protected Object item;
	protected TreeNode upNode;
	protected TreeNode downNode;
	protected TreeNode nextNode;
	protected TreeNode previousNode;
	
	protected TreeNode(){}
	public TreeNode(Object item){
		this.item = item;
	}
	/**
	 * A null child throws IllegalArgumentException. Later children are inserted right after the
	 * first one, so adding A, B and C gives the order A, C, B.
	 */
	public void addchildeNode(TreeNode childeNode) {
		if(childeNode == null)
			throw new IllegalArgumentException();
		if(downNode == null){
			downNode = childeNode;
			childeNode.upNode = this;
			return;
		}
		downNode.addSiblingNode(childeNode);
	}
	/**
	 * Splices the new node directly after this one, not at the end, and gives it this node's
	 * parent.
	 */
	public void addSiblingNode(TreeNode siblingNode) {
		if(siblingNode == null)
			throw new IllegalArgumentException();
		if(nextNode != null)
			nextNode.previousNode = siblingNode;
		siblingNode.nextNode = nextNode;
		siblingNode.previousNode = this;
		nextNode = siblingNode;
		siblingNode.upNode = upNode;
		return;
	}
	public abstract int compareWith(TreeNode otherTreeNode);
	public TreeNode addUniqueChildeNode(TreeNode childeNode) {
		if(childeNode == null)
			throw new IllegalArgumentException();
		if(downNode == null){
			addchildeNode(childeNode);
			return childeNode;
		}
		return downNode.addUniqueSiblingNode(childeNode);
	}
	/**
	 * Scans only from this node forward. It returns the first node that compareWith finds equal,
	 * or else inserts the new node after this one and returns it.
	 */
	public TreeNode addUniqueSiblingNode(TreeNode siblingNode) {
		for(TreeNode currentNode = this;currentNode != null;currentNode = currentNode.getNextNode()){
			if(currentNode.compareWith(siblingNode)==0)
				return currentNode;
		}
		addSiblingNode(siblingNode);
		return siblingNode;
	}
	/**
	 * If this node was its parent's first child, the parent's link moves to the previous sibling,
	 * or to the next one if there is no previous sibling.
	 */
	public void delete() {
		if(nextNode != null)
			nextNode.previousNode = previousNode;
		if(previousNode != null)
			previousNode.nextNode = nextNode;
		if(downNode != null)
			downNode.delete();
		if(upNode.downNode == this)
			upNode.downNode = (previousNode != null) ? previousNode : nextNode;
	}
	/**
	 * Each next link is saved before delete runs, because delete rewires the sibling links.
	 */
	public void deleteChildren() {
		if(downNode == null)
			return;
		TreeNode currentNode = downNode;
		TreeNode nextNode0 = currentNode.nextNode;
		while(currentNode != null){
			nextNode0 = currentNode.nextNode;
			currentNode.delete();
			currentNode = nextNode0;
		}
		return;
		
	}
	public Object getObject(){
		return item;
	}

	public TreeNode getDownNode() {
		return downNode;
	}

	public TreeNode getNextNode() {
		return nextNode;
	}

	public TreeNode getPreviousNode() {
		return previousNode;
	}

	public TreeNode getUpNode() {
		return upNode;
	}

}
