/* Stand-in for material-dialogs' DialogAction (com.afollestad.materialdialogs, 0.9 API): a plain
 * stand-in naming the button a SingleButtonCallback was called for. */
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE
}
