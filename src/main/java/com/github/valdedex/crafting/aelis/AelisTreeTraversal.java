/*
 * Supports cycle checks while a crafting tree is being built. IndexedNode computes, once per node,
 * the set of keys requested on its path to the root and caches it. It walks up through parent
 * processes to the nearest cached node and then builds sets top down, so each node's set extends
 * its parent's and shares its structure. Ancestors.permits refuses a pattern that would request a
 * key already on that path. count walks a subtree iteratively through process children.
 */
package com.github.valdedex.crafting.aelis;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.crafting.CraftingTreeNode;
import appeng.crafting.CraftingTreeProcess;

import com.github.valdedex.integration.ae2.AelisCraftingTreeNodeBridge;
import com.github.valdedex.integration.ae2.AelisCraftingTreeProcessBridge;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.function.BooleanSupplier;

public final class AelisTreeTraversal {
    private AelisTreeTraversal() {}

    public interface IndexedNode {
        Ancestors aelis$cachedAncestors();
        void aelis$cacheAncestors(Ancestors ancestors);
        CraftingTreeProcess aelis$parentProcess();

        /**
         * A cached node returns at once. Otherwise uncached nodes are pushed while climbing, and
         * popping them handles the highest one first, so each new set extends the one just built.
         */
        default Ancestors aelis$ancestors() {
            if (aelis$cachedAncestors() != null) {
                return aelis$cachedAncestors();
            }
            ArrayDeque<IndexedNode> uncached = new ArrayDeque<>();
            IndexedNode current = this;
            while (current != null && current.aelis$cachedAncestors() == null) {
                uncached.push(current);
                // These casts require every tree process to implement ParentProcess and every node
                // to implement IndexedNode.
                ParentProcess parent = (ParentProcess) current.aelis$parentProcess();
                current = parent == null ? null : (IndexedNode) parent.aelis$parentNode();
            }
            Ancestors inherited = current == null ? null : current.aelis$cachedAncestors();
            while (!uncached.isEmpty()) {
                IndexedNode next = uncached.pop();
                inherited = new Ancestors(inherited, ((AelisCraftingTreeNodeBridge) next).molecularmanipulator$getWhat());
                next.aelis$cacheAncestors(inherited);
            }
            return inherited;
        }
    }

    public interface ParentProcess {
        CraftingTreeNode aelis$parentNode();
    }

    public interface Calculation {
        ThreadLocal<Calculation> ACTIVE = new ThreadLocal<>();

        void aelis$compatibilityStep() throws InterruptedException;
        void aelis$nodeDiscovered();
        Set<AEKey> aelis$patternMisses(ICraftingService grid);
        boolean aelis$mayHaveTearCard(Object providers, BooleanSupplier scan);
    }

    // Persistent bitwise trie over key hashes; leaves hold all keys sharing one hash.
    private record Keys(int hash, int bit, Keys zero, Keys one, AEKey[] collision) {
        /**
         * Compares the new hash with the node's hash at their highest differing bit, using
         * unsigned order so the sign bit counts as highest. For example, leaf hash 0b0100 plus key
         * hash 0b0110 gives xor 0b0010 and bit 2; because that exceeds the leaf's bit 0, a new
         * branch is made with the new key on its one side. An equal hash gives bit 0 and falls
         * into the collision array, where duplicates return the node unchanged.
         */
        private static Keys add(Keys node, AEKey key) {
            int hash = key.hashCode();
            if (node == null) return leaf(hash, key);
            int bit = Integer.highestOneBit(hash ^ node.hash);
            if (Integer.compareUnsigned(bit, node.bit) > 0) {
                Keys added = leaf(hash, key);
                return (hash & bit) == 0 ? new Keys(hash, bit, added, node, null) : new Keys(hash, bit, node, added, null);
            }
            if (node.bit == 0) {
                for (AEKey existing : node.collision) {
                    if (existing.equals(key)) return node;
                }
                AEKey[] grown = Arrays.copyOf(node.collision, node.collision.length + 1);
                grown[grown.length - 1] = key;
                return new Keys(hash, 0, null, null, grown);
            }
            // Only the path to the change is copied, so tries held by ancestor nodes stay
            // unchanged.
            if ((hash & node.bit) == 0) return new Keys(node.hash, node.bit, add(node.zero, key), node.one, null);
            return new Keys(node.hash, node.bit, node.zero, add(node.one, key), null);
        }

        private static Keys leaf(int hash, AEKey key) {
            return new Keys(hash, 0, null, null, new AEKey[] {key});
        }

        /**
         * Follows hash bits down to a leaf, then requires the same hash and an equal key among the
         * leaf's colliding keys.
         */
        private boolean contains(AEKey key) {
            Keys current = this;
            int hash = key.hashCode();
            while (current.bit != 0) current = (hash & current.bit) == 0 ? current.zero : current.one;
            if (current.hash == hash) {
                for (AEKey existing : current.collision) {
                    if (key.equals(existing)) return true;
                }
            }
            return false;
        }
    }

    public static final class Ancestors {
        private final Keys keys;

        public Ancestors(Ancestors parent, AEKey value) {
            keys = Keys.add(parent == null ? null : parent.keys, value);
        }

        /**
         * For each input, only its first possible choice is checked against the path.
         */
        public boolean permits(IPatternDetails pattern) {
            for (GenericStack output : pattern.getOutputs()) {
                if (keys.contains(output.what())) return false;
            }
            for (IPatternDetails.IInput input : pattern.getInputs()) {
                if (keys.contains(input.getPossibleInputs()[0].what())) return false;
            }
            return true;
        }
    }

    /**
     * The result counts nodes reachable through process children. With stopAtChoice the method
     * works as a detector instead: it returns 1 as soon as a node has more than one process and 0
     * if no node does.
     */
    public static long count(CraftingTreeNode start, boolean stopAtChoice) {
        ArrayDeque<CraftingTreeNode> stack = new ArrayDeque<>();
        stack.push(start);
        long result = 0L;
        while (!stack.isEmpty()) {
            AelisCraftingTreeNodeBridge node = (AelisCraftingTreeNodeBridge) stack.pop();
            result++;
            ArrayList<CraftingTreeProcess> processes = node.molecularmanipulator$getProcesses();
            if (processes == null) continue;
            if (stopAtChoice && processes.size() > 1) return 1L;
            for (CraftingTreeProcess process : processes) {
                stack.addAll(((AelisCraftingTreeProcessBridge) process).molecularmanipulator$getChildNodes().keySet());
            }
        }
        return stopAtChoice ? 0L : result;
    }
}
