/*
 * Builds each line of the rebind prompt from the action, its key code and its conflict partners,
 * using ConflictSummary.partnerLabel for the conflict line and KeybindManager.keyName for the key
 * line.
 */
package com.mivetix.mod.keybind;

import java.util.List;

/** The text lines of the keybind editor's "press a key" card. */
public final class KeybindCapture {

    private KeybindCapture() {}

    /** "Rebinding: Hero Dashboard (dashboard)", or just the action when it has no own description. */
    public static String actionLine(String action, String description) {
        // A blank description, or one equal to the action id, gives "Rebinding: zoom" rather than
        // "Rebinding: zoom (zoom)".
        if (description == null || description.isBlank() || description.equals(action)) {
            return "Rebinding: " + action;
        }
        return "Rebinding: " + description + " (" + action + ")";
    }

    public static String currentLine(int keyCode) {
        return "Current key: " + KeybindManager.keyName(keyCode);
    }

    /** The conflict warning, or null when the action shares its key with nothing. */
    public static String conflictLine(List<String> partners) {
        if (partners == null || partners.isEmpty()) return null;
        // At most three names are listed: five partners read "Shares its key with a, b, c +2
        // more".
        return "Shares its key with " + ConflictSummary.partnerLabel(partners, 3);
    }

    public static String cancelLine() {
        return "ESC cancels and keeps the current key";
    }
}
