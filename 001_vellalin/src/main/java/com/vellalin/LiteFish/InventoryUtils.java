/*
 * Declares an empty public class in the plug-in package, with no members.
 */
package com.vellalin.LiteFish;

public class InventoryUtils {

}
