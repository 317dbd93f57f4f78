/*
 * Node of a year/month/day tree holding summed negative and positive amounts, an expand flag, and
 * children keyed by the next date part.
 */
package com.blogspot.dordenix.okmoney.ui.generic.transaction.list;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TrnStat {
    /**
     * The extremes start at -1 and 1, so `childrenMin` never exceeds -1 and `childrenMax` never
     * drops below 1. For example, children with positives 0.2 and 0.5 leave `childrenMax` at 1.
     */
    double negAmount = 0, posAmount = 0, childrenMin = -1, childrenMax = 1;
    boolean expanded;
    final Map<Integer, TrnStat> children = new HashMap<>();

    /**
     * Recomputes the extremes over the direct children, then recurses so every level gets its own
     * values.
     */
    void calculateChildrenStat() {
        childrenMin = -1;
        childrenMax = 1;
        Set<Integer> keys = children.keySet();
        for (Integer key: keys) {
            TrnStat val = children.get(key);
            if (val.negAmount < childrenMin) {
                childrenMin = val.negAmount;
            }
            if (val.posAmount > childrenMax) {
                childrenMax = val.posAmount;
            }
            val.calculateChildrenStat();
        }
    }

    void reverseExpand() {
        expanded = !expanded;
    }

    /**
     * Only ever sets flags to true, never collapses a node. It stops at a null or collapsed source
     * and recurses only into keys present in both trees.
     */
    void copyExpand(TrnStat other) {
        if (other == null || !other.expanded) {
            return;
        }
        expanded = true;
        Set<Integer> keys = children.keySet();
        for (Integer key: keys) {
            TrnStat we = children.get(key);
            TrnStat they = other.children.get(key);
            if (we != null && they != null) {
                we.copyExpand(they);
            }
        }
    }
}
