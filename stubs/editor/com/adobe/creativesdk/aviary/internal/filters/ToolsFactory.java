/*
 * Stand-in for the tool list of Adobe's Creative SDK image editor, which no registry serves.
 * Only the members that the app calls.
 */
package com.adobe.creativesdk.aviary.internal.filters;

public class ToolsFactory {
    public enum Tools {DRAW, TEXT, ADJUST, CROP, ORIENTATION}
}
