/*
 * Forwards the Menu calls it defines to a wrapped Menu, so a subclass overrides only what it
 * changes. The delegate is fixed at construction. Each method passes its arguments through
 * unchanged and returns the delegate's result as is, so items, groups and shortcuts all live in
 * the wrapped menu.
 */
package ekt.moveus.comwifi.utils;

import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

/**
 * Wrapper class for Menu objects. Override the methods that you
 * want to apply your custom functionality for.
 */
public abstract class MenuWrapper implements Menu {
    /**
     * Set once and never replaced; if it is null, every forwarding call throws
     * NullPointerException.
     */
    private final Menu menu;

    /**
     * Keeps the given menu by reference, so changes made through either object show in both.
     */
    public MenuWrapper(Menu menu){
        this.menu = menu;
    }

    public MenuItem add(CharSequence charSequence){
        return menu.add(charSequence);
    }

    public MenuItem add(int resId){
        return menu.add(resId);
    }

    public MenuItem add(int groupId, int itemId, int order, CharSequence title){
        return menu.add(groupId, itemId, order, title);
    }

    public MenuItem add(int groupId, int itemId, int order, int title){
        return menu.add(groupId, itemId, order, title);
    }

    public SubMenu addSubMenu(CharSequence charSequence){
        return menu.addSubMenu(charSequence);
    }

    public SubMenu addSubMenu(int resId){
        return menu.addSubMenu(resId);
    }

    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title){
        return menu.addSubMenu(groupId, itemId, order, title);
    }

    public SubMenu addSubMenu(int groupId, int itemId, int order, int title){
        return menu.addSubMenu(groupId, itemId, order, title);
    }

    /**
     * Returns the delegate's count of added items, and the delegate fills outSpecificItems when it
     * is given.
     */
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent specifics[], Intent intent, int flags, MenuItem outSpecificItems[]){
        return menu.addIntentOptions(groupId, itemId, order, caller, specifics, intent, flags, outSpecificItems);
    }

    public void removeItem(int id){
        menu.removeItem(id);
    }

    public void removeGroup(int groupId){
        menu.removeGroup(groupId);
    }

    /**
     * Removes every item from the wrapped menu, including items added through this wrapper.
     */
    public void clear(){
        menu.clear();
    }

    public void setGroupCheckable(int group, boolean checkable, boolean exclusive){
        menu.setGroupCheckable(group, checkable, exclusive);
    }

    public void setGroupVisible(int group, boolean visible){
        menu.setGroupVisible(group, visible);
    }

    public void setGroupEnabled(int group, boolean enabled){
        menu.setGroupEnabled(group, enabled);
    }

    public boolean hasVisibleItems(){
        return menu.hasVisibleItems();
    }

    /**
     * Returns null when the wrapped menu has no item with this id.
     */
    public MenuItem findItem(int id) {
        return menu.findItem(id);
    }

    public int size(){
        return menu.size();
    }

    /**
     * index must lie between 0 and size() minus 1.
     */
    public MenuItem getItem(int index){
        return menu.getItem(index);
    }

    public void close(){
        menu.close();
    }

    public boolean performShortcut(int keyCode, KeyEvent event, int flags){
        return menu.performShortcut(keyCode, event, flags);
    }

    public boolean isShortcutKey(int keyCode, KeyEvent event){
        return menu.isShortcutKey(keyCode, event);
    }

    /**
     * Returns whether the delegate found and ran an action for the id.
     */
    public boolean performIdentifierAction(int id, int flags){
        return menu.performIdentifierAction(id, flags);
    }

    /**
     * Changes how the wrapped menu matches shortcut keys in later shortcut calls.
     */
    public void setQwertyMode(boolean isQwerty){
        menu.setQwertyMode(isQwerty);
    }
}
