/*
 * Drives a two-level menu of ImageButtons from a tree of Items rooted at ROOT_ITEM. The i-th top
 * button shows the i-th child of the root, and the sub buttons show the children of whichever top
 * item is selected, with spare sub buttons set to the blank image. Callers call setup, add buttons
 * and items, then call hookButtons to attach click listeners and refreshButtons to draw the icons.
 * Clicks toggle the two selection indices, fire the Items' Selected callbacks, and repaint
 * highlights and icons. All item ids share one map, so each id must be unique across the whole
 * tree.
 */
package com.evdenia.common;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handling to multi-layer menu item.
 */
public class HiMenu {

    /**
     * Represent the top-level (parent) menu item in the map.
     */
    public static final String ROOT_ITEM = "__root__";

    /**
     * For index the selected menu item.
     */
    public static final int NOT_SELECTED = -1;

    /**
     * Both start at 0, which equals Color.TRANSPARENT, so a selection shows no highlight until
     * setup supplies colors.
     */
    private int topBackgroundColor = 0;
    private int subBackgroundColor = 0;

    private Context context;

    private int nullImageResId = 0;

    /**
     * A button's position is the index used by the selection fields and the item lists.
     * refreshButtons needs at least as many top buttons as root children, and
     * refreshSubMenuButtons needs at least as many sub buttons as the selected item has children.
     */
    private List<ImageButton> topMenuButtons = new ArrayList<>();
    private List<ImageButton> subMenuButtons = new ArrayList<>();
    private Map<String, Item> itemMap = new HashMap<>();

    /**
     * A sub selection is kept only while a top one exists: every top click clears it, and a sub
     * click with no top selection does too.
     */
    private int topSelectedButton = NOT_SELECTED;
    private int subSelectedButton = NOT_SELECTED;

    public HiMenu() {
        // The root gets one placeholder state so that getState and getIconResId have an entry.
        // Only its children are ever drawn.
        Item item = new Item(ROOT_ITEM, new String[] {"root"}, new int[] {0}, null);
        itemMap.put(item.id, item);
    }

    public void setup(Context context, int topBackgroundColor, int subBackgroundColor, int nullImageResId) {
        this.context = context;
        this.topBackgroundColor = topBackgroundColor;
        this.subBackgroundColor = subBackgroundColor;
        this.nullImageResId = nullImageResId;
    }

    public HiMenu addTopMenuButtons(ImageButton ... buttons) {
        for (ImageButton b : buttons) {
            topMenuButtons.add(b);
        }
        updateButtonBackground();
        return this;
    }

    public HiMenu addSubMenuButtons(ImageButton ... buttons) {
        for (ImageButton b : buttons) {
            subMenuButtons.add(b);
        }
        updateButtonBackground();
        return this;
    }

    /**
     * Items are checked and added one at a time, so if a later item in the same call has a
     * duplicate id, the earlier ones stay in the tree. Use ROOT_ITEM as the parent to add
     * top-level entries. The order of addition sets each item's button position.
     */
    public HiMenu addMenuItem(String parentId, Item ... items) {
        Item parent = itemMap.get(parentId);
        if (parent == null) {
            throw new IllegalArgumentException("Parent item for " + parentId + " doesn't exist.");
        }
        for (Item item : items) {
            if (itemMap.containsKey(item.id)) {
                throw new IllegalStateException("Menu item " + item.id + " has already been added.");
            }
            if (parentId.equals(item.id)) {
                throw new IllegalArgumentException("Cannot put item under itself.");
            }
            itemMap.put(item.id, item);
            parent.childrenItems.add(item);
            item.parentItem = parent;
        }
        return this;
    }

    public HiMenu hookButtons() {
        for (int i = 0; i < topMenuButtons.size(); i++) {
            final int index = i;
            topMenuButtons.get(i).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Clicking the selected top button again toggles it off. Clicking a different
                    // one fires onDeSelected on the old item before onSelected on the new one.
                    int oldSelectedIndex = topSelectedButton;
                    topSelectedButton = index;

                    Dbg.logEnter(this, "onClick on top new " + topSelectedButton + " old " + oldSelectedIndex);

                    // Every clicked top button needs a matching root child, otherwise getTopItem
                    // throws IllegalArgumentException here.
                    Item item = getTopItem(topSelectedButton);
                    if (topSelectedButton == oldSelectedIndex) {
                        topSelectedButton = NOT_SELECTED;
                        item.callbackDeSelected();
                    } else {
                        if (oldSelectedIndex != NOT_SELECTED) {
                            getTopItem(oldSelectedIndex).callbackDeSelected();
                        }
                        item.callbackSelected();
                    }
                    // Drops any sub selection on every top click, without calling onDeSelected for
                    // that sub item.
                    subSelectedButton = NOT_SELECTED;
                    updateButtonBackground();  // Update itself to see the highlight
                    refreshButtons();
                }
            });
        }
        for (int i = 0; i < subMenuButtons.size(); i++) {
            final int index = i;
            subMenuButtons.get(i).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Dbg.logEnter(this, "onClick on sub " + index);
                    // With no top item selected, the sub buttons are blank, so the click only
                    // clears the sub selection.
                    if (topSelectedButton == NOT_SELECTED) {
                        subSelectedButton = NOT_SELECTED;
                    } else {
                        Item topItem = getTopItem(topSelectedButton);
                        int oldSelectedIndex = subSelectedButton;
                        subSelectedButton = index;
                        // Clicking the same index again deselects it: with sub 1 selected, a click
                        // on 1 fires onDeSelected on that item and leaves NOT_SELECTED.
                        if (subSelectedButton == oldSelectedIndex) {
                            subSelectedButton = NOT_SELECTED;
                            Item oldSubItem = getSubItem(topItem, oldSelectedIndex);
                            if (oldSubItem != null) {
                                oldSubItem.callbackDeSelected();
                            }
                        } else {
                            Item oldSubItem = getSubItem(topItem, oldSelectedIndex);
                            if (oldSubItem != null) {
                                oldSubItem.callbackDeSelected();
                            }
                            // A click on a blank button past the item's children finds no item
                            // here, so the old item has already been deselected and nothing ends
                            // up selected.
                            Item newSubItem = getSubItem(topItem, subSelectedButton);
                            if (newSubItem != null) {
                                newSubItem.callbackSelected();
                            } else {
                                subSelectedButton = NOT_SELECTED;
                            }
                        }
                    }
                    updateButtonBackground();   // Update itself to see the highlight
                    // Only the sub buttons are redrawn, because a sub click never changes the top
                    // selection.
                    refreshSubMenuButtons();    // Make sure the buttons are ready to be used
                }
            });
        }
        return this;
    }

    /**
     * Refreshes the icons and selection state of the top and sub menu buttons.
     */
    public void refreshButtons() {
        // Needs setup to have set context first. It redraws the icons, so state changes made with
        // Item.nextState show up.
        Item root = itemMap.get(ROOT_ITEM);
        for (int i = 0; i < root.childrenItems.size(); i++) {
            Item item = root.childrenItems.get(i);
            ImageButton b = topMenuButtons.get(i);
            b.setImageDrawable(context.getResources().getDrawable(item.getIconResId()));
            b.setSelected(topSelectedButton == i);
        }
        refreshSubMenuButtons();
    }

    public Item getItemById(String itemId) {
        return itemMap.get(itemId);
    }

    public Item getTopItem(int topIndex) {
        Item root = itemMap.get(ROOT_ITEM);
        if (topIndex < 0 || topIndex >= root.childrenItems.size()) {
            throw new IllegalArgumentException("Top index out of range.  Size = " + root.childrenItems.size());
        }
        return root.childrenItems.get(topIndex);
    }

    /**
     * Throws on a bad index. The Item-based overload returns null instead, and the click handlers
     * rely on that for blank buttons.
     */
    public Item getSubItem(int topIndex, int subIndex) {
        Item topItem = getTopItem(topIndex);
        Item subItem = getSubItem(topItem, subIndex);
        if (subItem == null) {
            throw new IllegalArgumentException("Sub-index out of range on topIndex: " + topIndex + " subIndex: " + subIndex + ".  Top item count: " + topItem.childrenItems.size());
        }
        return subItem;
    }

    public Item getSubItem(Item topItem, int subIndex) {
        return (subIndex >= 0 && subIndex < topItem.childrenItems.size()) ? topItem.childrenItems.get(subIndex) : null;
    }

    private void updateButtonBackground() {
        // Highlight the selected buttons, clear the others
        for (int i = 0; i < topMenuButtons.size(); i++) {
            topMenuButtons.get(i).setBackgroundColor(i == topSelectedButton ? topBackgroundColor : Color.TRANSPARENT);
        }
        for (int i = 0; i < subMenuButtons.size(); i++) {
            subMenuButtons.get(i).setBackgroundColor(i == subSelectedButton ? subBackgroundColor : Color.TRANSPARENT);
        }
    }

    private void refreshSubMenuButtons() {
        Dbg.logEnter(this, "refreshSubMenuButtons");
        int remainingButtonStart = 0;
        if (topSelectedButton != NOT_SELECTED) {
            Item topItem = getTopItem(topSelectedButton);
            for (int i = 0; i < topItem.childrenItems.size(); i++) {

                Item item = topItem.childrenItems.get(i);
                ImageButton b = subMenuButtons.get(i);
                Dbg.logEnter(this, " sub-item " + i
                        + " id: " + item.id
                        + " state: " + item.getState()
                        + " res: " + item.getIconResId()
                        );
                b.setImageDrawable(context.getResources().getDrawable(item.getIconResId()));
                b.setSelected(subSelectedButton == i);
            }
            // Buttons from remainingButtonStart onward get nullImageResId: with 2 sub items and 5
            // sub buttons, indices 2 to 4 are blanked, and with no top selection all 5 are.
            remainingButtonStart = topItem.childrenItems.size();
        }
        for (int i = remainingButtonStart; i < subMenuButtons.size(); i++) {
            Dbg.logEnter(this, " blank-item " + i);
            ImageButton b = subMenuButtons.get(i);
            b.setImageDrawable(context.getResources().getDrawable(nullImageResId));
            b.setSelected(false);
        }
    }

    /**
     * Tree item to be added to the menu.
     */
    public static class Item {
        /**
         * Fields are package-visible so HiMenu walks the tree directly. states and stateIconResId
         * are parallel lists indexed by currentState.
         */
        String id;
        List<String> states = new ArrayList<>();
        List<Integer> stateIconResId = new ArrayList<>();
        Selected selectedCallback;  // It is ok to be null...
        int currentState = 0;
        List<Item> childrenItems = new ArrayList<>();
        Item parentItem;

        public Item(String id, String state, int stateIconResId) {
            this.id = id;
            this.addState(state, stateIconResId);
        }

        /**
         * stateIconResId needs at least as many entries as states, or the loop throws
         * ArrayIndexOutOfBoundsException. A null callback is allowed.
         */
        public Item(String id, String [] states, int [] stateIconResId, Selected selectedCallback) {
            this.id = id;
            this.selectedCallback = selectedCallback;
            for (int i = 0; i < states.length; i++) {
                this.addState(states[i], stateIconResId[i]);
            }
        }

        public Item addState(String state, int stateIconResId) {
            states.add(state);
            this.stateIconResId.add(stateIconResId);
            return this;
        }

        public Item setSelectedCallback(Selected selectedCallback) {
            this.selectedCallback = selectedCallback;
            return this;
        }

        public String getLabel() {
            return this.getState();
        }

        public String getState() {
            return states.get(currentState);
        }

        public int getIconResId() {
            return stateIconResId.get(currentState);
        }

        public void nextState() {
            // Wraps around: with three states, 2 becomes 0. An Item with no states throws
            // ArithmeticException here.
            this.currentState = (this.currentState + 1) % states.size();
        }

        void callbackDeSelected() {
            if (selectedCallback != null) {
                selectedCallback.onDeSelected(this);
            }
        }

        void callbackSelected() {
            if (selectedCallback != null) {
                selectedCallback.onSelected(this);
            }
        }
    }

    public interface Selected {
        void onDeSelected(Item item);
        void onSelected(Item item);
    }

}
