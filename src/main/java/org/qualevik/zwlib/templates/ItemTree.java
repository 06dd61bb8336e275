/*
 * Keeps Module items in insertion order in two parallel lists, keys and nodes, which must always
 * have the same length and order. From them, rebuild derives childrenByParent, which maps each
 * folder key (and ROOT for top-level items) to its direct children. It also derives flattened, a
 * depth-first order in which each folder is followed by its contents. Mutators set dirty, and
 * getFlattened and getChildren rebuild before reading whenever dirty is set. insertSubtree moves
 * an item, together with its descendants, to a position after another item.
 */
package org.qualevik.zwlib.templates;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

public class ItemTree {
	/**
	 * The depth-first list produced by rebuild; the same object is also the lock that rebuild
	 * holds.
	 */
	private LinkedList flattened;
	/**
	 * Uses the same indices as nodes: keys.get(i) is the key of nodes.get(i). Every mutator keeps
	 * this true by changing both lists together under the keys lock.
	 */
	private LinkedList keys;
	private LinkedList nodes;
	/**
	 * Maps each folder key to the LinkedList of its direct children, and rootKey to the top-level
	 * items. rebuild clears and refills these lists rather than replacing them.
	 */
	private HashMap childrenByParent;
	private boolean dirty;
	final String rootKey = "ROOT";

	protected ItemTree() {
		this.keys = new LinkedList();
		this.nodes = new LinkedList();
		this.flattened = new LinkedList();
		this.childrenByParent = new HashMap();
		this.dirty = true; //tell flattened to be rebuild
	}

	protected LinkedList getFlattened() {
		if(dirty) {
			rebuild();
		}
		return flattened;
	}

	/**
	 * A null parent, a non-folder, or a folder without a map entry all fall back to the root list.
	 * Non-recursive calls return the map's own list, which later rebuilds clear and refill.
	 * Recursive calls return a new list of every descendant in depth-first order, without the
	 * parent itself.
	 */
	protected LinkedList getChildren(Module parent, boolean recursive) {
		String parentKey = rootKey;
		if(dirty) {
			rebuild();
		}
		if(parent != null) {
			if(parent.isFolder() && childrenByParent.containsKey(parent.getFolderKey()) ) {
				parentKey = parent.getFolderKey();
			}
		}
		if(!recursive) {
			return (LinkedList)childrenByParent.get(parentKey);
		} else {
			LinkedList result = new LinkedList();
			LinkedList directChildren = (LinkedList)childrenByParent.get(parentKey);
			for(Iterator i = directChildren.iterator(); i.hasNext(); ) {
				Module child = (Module)i.next();
				addDescendants(result, child);
			}
			return result;
		}
	}

	private void rebuild() {
		synchronized (flattened) {
			if (!childrenByParent.containsKey(rootKey)) {
				// Reusing the existing lists keeps references handed out by getChildren pointing
				// at the current contents.
				childrenByParent.put(rootKey, new LinkedList());
			} else {
				((LinkedList) childrenByParent.get(rootKey)).clear();
			}
			// create an empty stack for each folder
			for (Iterator i = nodes.iterator(); i.hasNext();) {
				Module item = (Module) i.next();
				if(item.isFolder()) {
					String key = item.getFolderKey();
					if (!childrenByParent.containsKey(key)) {
						childrenByParent.put(item.getFolderKey(), new LinkedList());
					} else {
						((LinkedList) childrenByParent.get(key)).clear();
					}
				}
			}
			// fill all non-top level stacks
			// keep all top level items in the rootKey stack
			// an item with parent=null will be added to the rootKey stack
			for (Iterator i = nodes.iterator(); i.hasNext();) {
				Module item = (Module) i.next();
				String key = item.getParentKey();
				// Parents are matched by folder key; a null or unknown parent key puts the item at
				// the top level.
				if (key != null && childrenByParent.containsKey(key)) {
					((LinkedList) childrenByParent.get(key)).addLast(item);
				} else {
					((LinkedList) childrenByParent.get(rootKey)).addLast(item);
				}
			}
			// build flattened list
			// use function addDescendants to add all descendants of the topLevel items	
			flattened.clear();
			// Walks all nodes, not just top-level ones; the duplicate check in addDescendants
			// keeps each item once, at the first place it is reached. If a child comes before its
			// folder in nodes, as in [A in F, F], flattened becomes [A, F].
			for (Iterator i = nodes.iterator(); i.hasNext();) {
				addDescendants(flattened, (Module) i.next());
			}
		}
	}

	private void addDescendants(LinkedList result, Module topLevel) {
		// The contains check also stops endless recursion when a folder's parent key equals its
		// own folder key. It is a linear scan, so building takes time quadratic in the item count.
		if (!result.contains(topLevel)) {
			result.addLast(topLevel);
			if (topLevel.isFolder()) {
				String key = topLevel.getFolderKey();
				if( childrenByParent.containsKey(key) ) {
					for(Iterator i = ((LinkedList) childrenByParent.get(topLevel.getFolderKey())).iterator(); i.hasNext();) {
						addDescendants(result, (Module) i.next());
					}
				}
			}

		}
	}

	protected int size() {
		return keys.size();
	}

	/**
	 * Removes the item and, when it is a folder already in the tree, all its descendants. It then
	 * reinserts them in depth-first order right after before, or after before's last descendant
	 * when before is a folder. With nodes [F, c1, c2, X] and before=F holding c1 and c2, insertion
	 * starts at index 3. A null before inserts at index 0. dirty is not set directly here, because
	 * the removeByKey calls above always set it.
	 */
	protected void insertSubtree(Module subTreeRoot, Module before) {
		if(subTreeRoot == null) return;
		LinkedList newSubTree = new LinkedList();
		newSubTree.add(subTreeRoot);
		if(subTreeRoot.isFolder() && keys.contains(subTreeRoot.getKey())) {
			newSubTree.addAll(getChildren(subTreeRoot, true));
		}
		for(ListIterator i = newSubTree.listIterator(); i.hasNext();) {
			Module item = (Module)i.next();
			removeByKey(item.getKey());
		}
		int index = -1;
		if(before != null) {
			index = nodes.indexOf(before);
			if(before.isFolder()) {
				LinkedList lastSubtree = getChildren(before, true);
				if(lastSubtree.size()>0) {
					Module lastChild = (Module)lastSubtree.getLast();
					index = Math.max(index, keys.indexOf(lastChild.getKey()));
				}
			}
		}
		index++;
		for(ListIterator i = newSubTree.listIterator(); i.hasNext();) {
			Module item = (Module)i.next();
			keys.add(index, item.getKey());
			nodes.add(index++, item);
		}
	}


	/**
	 * Sets dirty even when the key is absent, in which case it returns null.
	 */
	protected Module removeByKey(String key) {
		synchronized (keys) {
			dirty = true;
			int index = keys.indexOf(key);
			if (index >= 0) {
				keys.remove(index);
				return (Module) nodes.remove(index);
			}
			return null;
		}
	}

	/**
	 * On an empty tree, LinkedList.remove throws NoSuchElementException.
	 */
	protected Module removeFirst() {
		synchronized (keys) {
			dirty = true;
			keys.remove();
			return (Module) nodes.remove();
		}
	}

	/**
	 * The index is in the insertion order of nodes, not in flattened order.
	 */
	protected Module getAt(int index) {
		return (Module) nodes.get(index);
	}

	protected Module getByKey(String key) {
		int index = keys.indexOf(key);
		if (index >= 0) {
			return (Module) nodes.get(index);
		}
		return null;
	}

	protected boolean isEmpty() {
		return keys.isEmpty();
	}

	/**
	 * getByKey and removeByKey find the item under the key passed here, not under value.getKey().
	 */
	protected void append(String key, Module value) {
		synchronized (keys) {
			dirty = true;
			keys.addLast(key);
			nodes.addLast(value);
		}
	}

	protected void clear() {
		synchronized (keys) {
			dirty = true;
			keys.clear();
			nodes.clear();
		}
	}
}
