/*
 * Enumerates five editor tool kinds: brush, text, eraser, filter and emoji.
 */
package com.garvinix.template.views.editor.tools;

public enum ToolType {
    BRUSH,
    TEXT,
    ERASER,
    FILTER,
    EMOJI
}
